// Stand-in for the Zendesk Support SDK (not served on this machine's registries): the screen with
// the user's requests.
package zendesk.support.requestlist;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import zendesk.core.HelpDeskScreen;

public class RequestListActivity extends HelpDeskScreen {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Lists no requests, unlike the Support SDK's screen.
     */
    @Override
    protected List<String> lines() {
        return Collections.singletonList("My requests");
    }

    public static class Builder {
        public Intent intent(Context context) {
            return new Intent(context, RequestListActivity.class);
        }
    }
}
