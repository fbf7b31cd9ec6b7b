// Stand-in for the Zendesk Support SDK (not served on this machine's registries): the new request
// screen, opened with the subject, the custom fields (ids and values in two arrays) and the paths of
// the files to attach. It reads each file to attach and lists it with its size.
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zendesk.core.HelpDeskScreen;
import zendesk.support.CustomField;

public class RequestActivity extends HelpDeskScreen {
    public static final String EXTRA_SUBJECT = "zendesk.request.SUBJECT";
    public static final String EXTRA_FILES = "zendesk.request.FILES";
    public static final String EXTRA_CUSTOM_FIELD_IDS = "zendesk.request.CUSTOM_FIELD_IDS";
    public static final String EXTRA_CUSTOM_FIELD_VALUES = "zendesk.request.CUSTOM_FIELD_VALUES";

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Lists only the subject and attachment sizes; unlike the Support SDK's screen, it shows no
     * custom fields, and no message can be written or sent.
     */
    @Override
    protected List<String> lines() {
        Intent intent = getIntent();
        List<String> lines = new ArrayList<>();
        lines.add("New request: " + intent.getStringExtra(EXTRA_SUBJECT));
        String[] files = intent.getStringArrayExtra(EXTRA_FILES);
        if (files != null) {
            for (String path : files) {
                lines.add(attachmentLine(new File(path)));
            }
        }
        return lines;
    }

    /**
     * Reads the whole file only to count its bytes; nothing is uploaded, while the Support SDK
     * uploads attachments with the request.
     */
    private static String attachmentLine(File file) {
        long size = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
            }
        } catch (IOException e) {
            return file.getName() + ": cannot be read";
        }
        return file.getName() + ": " + size + " bytes";
    }

    public static class Builder {
        private final List<File> files = new ArrayList<>();
        private final List<CustomField> customFields = new ArrayList<>();
        private String subject;

        public Builder withFiles(File... files) {
            this.files.clear();
            for (File file : files) {
                this.files.add(file);
            }
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields.clear();
            this.customFields.addAll(customFields);
            return this;
        }

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Intent intent(Context context) {
            String[] paths = new String[files.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = files.get(i).getAbsolutePath();
            }
            long[] ids = new long[customFields.size()];
            String[] values = new String[customFields.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = customFields.get(i).getId();
                values[i] = customFields.get(i).getValue();
            }
            return new Intent(context, RequestActivity.class)
                    .putExtra(EXTRA_SUBJECT, subject)
                    .putExtra(EXTRA_FILES, paths)
                    .putExtra(EXTRA_CUSTOM_FIELD_IDS, ids)
                    .putExtra(EXTRA_CUSTOM_FIELD_VALUES, values);
        }
    }
}
