/*
 * Holds a single shared object that connects the app to the Zendesk core, chat, support and
 * answer-bot SDKs and launches their screens. init sets up core and chat, adds an identity plus
 * Support and AnswerBot only when the stored profile has both a name and an email, and registers
 * the Firebase push token with chat. show adds device and build details to the caller's JSON,
 * writes it to info.json beside the save file, then opens ZendeskActivity. Every screen launch
 * goes through the activity given to setActivity, so setActivity must run before any of them.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.fragment.app.FragmentActivity;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.cc5.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.answerbot.AnswerBot;
import zendesk.chat.Chat;
import zendesk.chat.PushNotificationsProvider;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.messaging.Engine;
import zendesk.messaging.MessagingActivity;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.SupportEngine;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskManager {

    private static final String TAG = "ZendeskManager";
    /**
     * Created lazily by getInstance; show always works on this shared object.
     */
    private static ZendeskManager instance;
    /**
     * Host for every launched screen; it stays null until setActivity is called.
     */
    private FragmentActivity activity = null;
    public String saveProfilePath;
    /**
     * Filled in by show with the info.json path derived from saveProfilePath.
     */
    public String jsonParamsPath;

    private ZendeskManager() {

    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ZendeskManager getInstance() {
        if (instance == null) {
            instance = new ZendeskManager();
        }
        return instance;
    }

    /**
     * The caller's JSON must parse as an object. The support screen opens whether or not writing
     * info.json succeeded.
     */
    public static void show(String json, String _saveProfilePath) {
        ZendeskManager instance = getInstance();
        instance.saveProfilePath = _saveProfilePath;
        try {
            JSONObject obj = new JSONObject(json);
            Size screenResolution = helperFuncs.getScreenResolution(App.app);
            obj.put("Device", Build.BRAND + " " + Build.MODEL);
            obj.put("OS_Version", Build.VERSION.RELEASE);
            obj.put("Game_Name", "Hidden - Cost of Beauty");
            obj.put("AppID", "com.quanevo.chr4full");
            obj.put("Game_Version", "25(1.0.25)");
            obj.put("TargetPlatformSDK", Build.VERSION.SDK_INT);
            // Formatted as braces around width and height, e.g. a 1080 by 1920 screen gives
            // "{1080,1920}".
            obj.put("Resolution", "{" + screenResolution.getWidth() + "," + screenResolution.getHeight() + "}");
            // info.json is written next to the save profile file
            String[] strings = _saveProfilePath.split("/");
            // Drops the last path segment and appends info.json. For example, "/data/x/save.dat"
            // splits into "", "data", "x", "save.dat"; rejoining the first three gives "/data/x",
            // which yields "/data/x/info.json".
            instance.jsonParamsPath = String.join("/", Arrays.copyOf(strings, strings.length - 1)) + "/info.json";
            // PrintWriter creates the file or truncates an existing one, and writes UTF-8.
            PrintWriter writer = new PrintWriter(getInstance().jsonParamsPath, "UTF-8");

            writer.println(obj.toString());
            writer.close();

        } catch (JSONException | IOException e) {
            // Parse and write errors are only printed; execution continues to the screen launch.
            e.printStackTrace();
        }
        instance.showZendesk();
    }

    private void showZendesk()  {
        // runOnUiThread lets show be called from any thread while the activity itself starts on
        // the main thread.
        activity.runOnUiThread(() -> startActivity(activity,
                new Intent(activity, ZendeskActivity.class)));
    }

    public void showHelperCenter()  {
        final Intent intent = HelpCenterActivity.builder()
                .intent(activity);
        startActivity(activity, intent);
    }

    public void showViewArticle()  {
        final Intent intent = ViewArticleActivity.builder()
                .intent(activity);
        startActivity(activity, intent);
    }

    /**
     * filepaths is wrapped as a single File attachment on the new ticket.
     */
    public void showRequest(String jsonPath, String filepaths)  {
        ArrayList<CustomField> ticketFormFieldId = new ArrayList<>();
        // Custom field id 0 carries the game name string with the ticket.
        ticketFormFieldId.add(new CustomField(0L,"Hidden - Cost of Beauty"));
        // The subject joins the OS version and the package name with one space.
        String subject = String.format("%s %s", helperFuncs.getVersionOS(),App.app.getPackageName());

        final Intent intent = RequestActivity.builder()
                .withFiles(new File(filepaths))
                .withCustomFields(ticketFormFieldId)
                .withRequestSubject(subject)
                .intent(activity);
        startActivity(activity, intent);
    }

    public void showRequestList()  {
        final Intent intent = RequestListActivity.builder()
                .intent(activity);
        startActivity(activity, intent);
    }

    public void showMessaging()  {
        // The support engine drives the messaging screen; the label string names the bot in the
        // conversation.
        final Engine engine = SupportEngine.engine();
        MessagingActivity.builder()
                .withEngines(engine)
                .withBotLabelString("Abobus")
                .show(activity);
    }



    public void init()  {
        App app = App.app;
        // Core must be initialised before Support and AnswerBot, which take Zendesk.INSTANCE as
        // input.
        Zendesk.INSTANCE.init(app, app.getString(R.string.zendesk_url), app.getString(R.string.zendesk_appID), app.getString(R.string.zendesk_clientID));
        Chat.INSTANCE.init(app, app.getString(R.string.zendesk_appID), app.getString(R.string.zendesk_clientID));
        UserProfile profile = Global.getStorage(app).getUserProfile();
        // When either field is empty, no identity is set and Support and AnswerBot stay
        // uninitialised.
        if (!profile.getEmail().isEmpty() && !profile.getName().isEmpty()) {

            Identity identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(profile.getName())
                    .withEmailIdentifier(profile.getEmail())
                    .build();

            Zendesk.INSTANCE.setIdentity(identity);

            // Support is initialised before AnswerBot because AnswerBot receives Support.INSTANCE.
            Support.INSTANCE.init(Zendesk.INSTANCE);
            AnswerBot.INSTANCE.init(Zendesk.INSTANCE, Support.INSTANCE);
        }

        // The token arrives asynchronously, so registration can finish after init has returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the error is logged and no token is registered.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }


                        String token = task.getResult();

                        PushNotificationsProvider provider = Chat.INSTANCE.providers().pushNotificationsProvider();
                        // Registration is skipped when chat reports no push provider.
                        if (provider != null) {
                            provider.registerPushToken(token);
                        }
                    }
                });
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public static void startActivity(FragmentActivity fragmentActivity,
            Intent intent) {
        // The call is logged before the null check, so it appears even when nothing is launched.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is silently ignored.
        if (intent == null) {
            return;
        }
        fragmentActivity.startActivity(intent);
    }

}
