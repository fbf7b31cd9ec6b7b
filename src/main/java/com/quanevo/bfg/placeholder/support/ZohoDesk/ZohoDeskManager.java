/*
 * Drives the in-app support flow on top of the Zoho Desk portal SDK through one lazily created
 * instance. show writes an info.json of device and game details next to the save file. It then
 * either opens the login fragment or, for a signed-in user, uploads the save file and info.json
 * and opens the portal home. Upload callbacks store the returned attachment IDs in shared fields,
 * and the ticket-created callback registered at construction adds a comment listing those IDs to
 * each new ticket. setActivity must be called before show, since show and the JWT login both use
 * the stored activity.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.ZDPortalHome;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZohoDeskManager {
    private static final String TAG = "ZohoDeskManager";
    /**
     * Public and static, but assigned only in the constructor, so it stays null until getInstance
     * has run once.
     */
    public  static ZohoDeskPortalSDK apiProvider;
    private static ZohoDeskManager instance;
    private LoginFragment loginFragment = null;
    private FragmentActivity activity = null;
    /**
     * Set from the server response by the upload callbacks and read by processTicketCreation as
     * the comment's attachment IDs.
     */
    public  String ID_infoJson;
    public  String ID_saveData;
    /**
     * Set by show; UploadAttachments returns at once while it is null, and jsonParamsPath is
     * derived from it in show.
     */
    public  String saveProfilePath;
    public  String jsonParamsPath;
    private String gameName = "";
    private final Context mContext;
    private RegisterUserWithJWTCallbacks registerUserWithJWTCallbacks;

    public static ZohoDeskPortalSDK getApiProvider(){
        return apiProvider;
    }

    /**
     * Runs once per process through getInstance, so the SDK is initialised and the ticket-created
     * callback is registered a single time; App.app must already exist.
     */
    private ZohoDeskManager() {
        // Инициализация SDK
        mContext = App.app.getApplicationContext();
        apiProvider = ZohoDeskPortalSDK.getInstance(mContext);
        apiProvider.initDesk(0, "YOUR_ZOHO_DESK_APP_ID", ZohoDeskPortalSDK.DataCenter.EU);
        setCreateTicketCallback();
    }


    // Метод для получения единственного экземпляра ZohoDeskManager
    public static synchronized ZohoDeskManager getInstance() {
        // The method is synchronized so two threads cannot both see null here and build two
        // instances, which would initialise the SDK twice.
        if (instance == null) {
            instance = new ZohoDeskManager();
        }
        return instance;
    }

    /**
     * The callback goes in through a static setter on ZDPortalSubmitTicket rather than with each
     * request, and the constructor is the only caller.
     */
    private void setCreateTicketCallback() {
        ZDPortalCallback.CreateTicketCallback createTicketCallback = new ZDPortalCallback.CreateTicketCallback() {
            @Override
            public void onTicketCreated(Ticket ticket) {
                // Starts uploads of the save file and info.json, which do nothing if show has not
                // set a path, then adds the comment that lists the attachment IDs held in the
                // fields.
                UploadAttachments();
                processTicketCreation(ticket);
            }

            @Override
            public void onException(ZDPortalException e) {
                Log.e(TAG, "Ошибка при создании тикета: " + e.getMessage());
            }
        };
        ZDPortalSubmitTicket.setCreateTicketCallback(createTicketCallback);
    }


    /**
     * Adds a comment with content SaveData to the new ticket; its attachment list is the save-data
     * ID followed by the info.json ID, and a null field goes into the list as null.
     */
    private void processTicketCreation(Ticket ticket) {
        HashMap<String, Object> commentParams = new HashMap<>();
        ArrayList<String> attachmentIds = new ArrayList<>();
        attachmentIds.add(ID_saveData);
        attachmentIds.add(ID_infoJson);
        commentParams.put("content", "SaveData");
        commentParams.put("attachmentIds", attachmentIds);

        ZDPortalCallback.TicketCommentCallback callback = new ZDPortalCallback.TicketCommentCallback() {
            @Override
            public void onTicketComment(TicketComment ticketComment) {
            }

            @Override
            public void onException(ZDPortalException e) {
                // Обработка исключения
                Log.e(TAG, "Ошибка при добавлении комментария: " + e.getMessage());
            }
        };

        ZDPortalTicketsAPI.addComment(callback, ticket.getId(), commentParams, null, true);
    }

    /**
     * Entry point for opening support; saveProfilePath must be the full path of the save file, and
     * the stored activity must be set because getScreenResolution reads the screen size from it.
     */
    public static void show(String info, String saveProfilePath) {
        ZohoDeskManager zohoDeskManager = getInstance();
        zohoDeskManager.saveProfilePath = saveProfilePath;
        try {
            // info must be a JSON object string; a parse failure skips writing the file, but login
            // or the portal still follows.
            JSONObject jsonObject = new JSONObject(info);
            jsonObject.put("Device", Build.BRAND + " " + Build.MODEL);
            jsonObject.put("OS_Version", Build.VERSION.RELEASE);
            jsonObject.put("Game_Name", zohoDeskManager.gameName);
            jsonObject.put("AppID", "com.quanevo.chr4full");
            jsonObject.put("Game_Version", "25(1.0.25)");
            jsonObject.put("TargetPlatformSDK", Build.VERSION.SDK_INT);
            jsonObject.put("Resolution", getScreenResolution(zohoDeskManager.activity));
            //удаление названия файла из пути
            String[] parts = saveProfilePath.split("/");
            // Drops the last path segment and puts info.json in the same folder:
            // "/data/x/save.dat" splits into "", "data", "x", "save.dat", copyOf keeps the first
            // three, join gives "/data/x", and the result is "/data/x/info.json".
            getInstance().jsonParamsPath = String.join("/", Arrays.copyOf(parts, parts.length - 1))+"/info.json";

            // Overwrites any earlier info.json on each call.
            PrintWriter writer = new PrintWriter(getInstance().jsonParamsPath, "UTF-8");
            writer.println(jsonObject.toString());
            writer.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        // Sits after the try, so a failed JSON or file step still opens login or the portal.
        zohoDeskManager.registerOrLogin(zohoDeskManager.activity);
    }
    /**
     * Returns the default display's pixel size as "{width,height}", for example "{1080,2340}";
     * context must not be null.
     */
    private static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return "{"+width + "," + height+"}";
    }
    /**
     * Neither upload returns an ID from this call; the IDs arrive later through the upload
     * callbacks.
     */
    public void UploadAttachments(){
        if (saveProfilePath == null) return;
        UploadSaveData();
        UploadInfoJson();
    }
    private void UploadSaveData(){
        ZDPortalCallback.UploadAttachmentCallback uploadAttachmentCallback =
                new ZDPortalCallback.UploadAttachmentCallback() {
                    @Override
                    public void onAttachmentUploaded(ASAPAttachmentUploadResponse asapAttachmentUploadResponse) {
                        // Replaced on every successful upload; on failure the previous value
                        // stays.
                        ID_saveData = asapAttachmentUploadResponse.getId();

                        Log.d("ZOHOAUTH", "onAttachmentUploaded");
                    }

                    @Override
                    public void attachProgress(float v) {
                        Log.d("ZOHOAUTH", "attachProgress");
                    }

                    @Override
                    public void onException(ZDPortalException e) {
                        Log.d("ZOHOAUTH", e.getMessage() + " " +
                                e.getErrorMsg() + " " +
                                e.getErrorCode());
                    }
                };
        File file = new File(saveProfilePath);

        ZDPortalTicketsAPI.uploadAttachment(uploadAttachmentCallback, file, null);
    }
    private void UploadInfoJson(){
        ZDPortalCallback.UploadAttachmentCallback uploadAttachmentCallback =
                new ZDPortalCallback.UploadAttachmentCallback() {
                    @Override
                    public void onAttachmentUploaded(ASAPAttachmentUploadResponse asapAttachmentUploadResponse) {
                        ID_infoJson = asapAttachmentUploadResponse.getId();

                        Log.d("ZOHOAUTH", "onAttachmentUploaded");
                    }

                    @Override
                    public void attachProgress(float v) {
                        Log.d("ZOHOAUTH", "attachProgress");
                    }

                    @Override
                    public void onException(ZDPortalException e) {
                        Log.d("ZOHOAUTH", e.getMessage() + " " +
                                e.getErrorMsg() + " " +
                                e.getErrorCode());
                    }
                };
        // jsonParamsPath is set only by show, and UploadAttachments checks saveProfilePath alone,
        // so this relies on show having set both.
        File file = new File(jsonParamsPath);

        ZDPortalTicketsAPI.uploadAttachment(uploadAttachmentCallback, file, null);
    }
    public void registerOrLogin(FragmentActivity activity) {
        // Signed-out users get the login fragment and no upload; signed-in users upload and go
        // straight to the portal home.
        if (!getApiProvider().isUserSignedIn()) {
            showLoginFragment(activity);
        } else {
            // Пользователь уже авторизован
            getInstance().UploadAttachments();
            ZDPortalHome.show(activity);
        }

    }
    /**
     *
     * @param zohoJWT the JWT token here
     */
    public void registerUserWithJWT(String zohoJWT) {
        // onStart and onStop bracket the login, with onStop called on both success and failure;
        // setRegisterUserWithJWTCallbacks must be called first or this throws
        // NullPointerException.
        registerUserWithJWTCallbacks.onStart();
        getApiProvider().loginWithJWTToken(zohoJWT, new ZDPortalCallback.SetUserCallback() {
            @Override
            public void onUserSetSuccess() {
                Log.d("ZOHOAUTH", "onUserSetSuccess");
                getInstance().UploadAttachments();
                // Uses the activity stored by setActivity, not one passed in.
                ZDPortalHome.show(activity);
                registerUserWithJWTCallbacks.onStop();
            }

            @Override
            public void onException(ZDPortalException e) {
                registerUserWithJWTCallbacks.onStop();
            }
        });

    }
    private void showLoginFragment(FragmentActivity activity) {
        // Проверяем, создан ли уже экземпляр Fragment
        if (loginFragment == null) {
            // One fragment instance is kept and reused on later calls.
            loginFragment = new LoginFragment();
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace puts the fragment into the zohoLoginFrag container of the given activity's
        // layout, and addToBackStack lets Back remove it.
        transaction.replace(R.id.zohoLoginFrag, loginFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public interface RegisterUserWithJWTCallbacks {
        void onStart();
        void onStop();
    }

    public void setRegisterUserWithJWTCallbacks(RegisterUserWithJWTCallbacks registerUserWithJWTCallbacks) {
        this.registerUserWithJWTCallbacks = registerUserWithJWTCallbacks;
    }
}
