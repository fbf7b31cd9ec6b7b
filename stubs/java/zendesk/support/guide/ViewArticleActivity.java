// Stand-in for the Zendesk Support SDK's Guide (not served on this machine's registries): the
// article screen.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import zendesk.core.HelpDeskScreen;

public class ViewArticleActivity extends HelpDeskScreen {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Takes no article, unlike the Guide SDK's builder.
     */
    @Override
    protected List<String> lines() {
        return Collections.singletonList("Article");
    }

    public static class Builder {
        public Intent intent(Context context) {
            return new Intent(context, ViewArticleActivity.class);
        }
    }
}
