// Stand-in for the Zendesk Support SDK's Guide (not served on this machine's registries): the help
// center screen.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import zendesk.core.HelpDeskScreen;

public class HelpCenterActivity extends HelpDeskScreen {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shows only a title, while the Guide SDK lists help center content.
     */
    @Override
    protected List<String> lines() {
        return Collections.singletonList("Help center");
    }

    public static class Builder {
        public Intent intent(Context context) {
            return new Intent(context, HelpCenterActivity.class);
        }
    }
}
