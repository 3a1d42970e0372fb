/*
 * Activity that handles an incoming VIEW link whose query carries a target package, class and data
 * URL. It opens that target through deepLink and records a re-engagement event, or falls back to
 * the app's launcher activity. A successful open sets AppConfig.deepLinkFlag and clears the
 * package, class and data URL that InstallReceiver saved, so PAgent.deferredDeepLink will not open
 * a saved target afterwards. The fields hold the parameters parsed during the current onCreate.
 */
package com.talvonix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkTest extends Activity {


    Context context;
    PrefReader readPref;
    PrefWriter savePref;
    String dlpkgName = "";
    String dlclassName = "";
    String dldataUrl ="";
    String dlp = "";
    String openId = "";
    String partnerId = "";

    /**
     * Set only in onCreate from the result of deepLink; true means the link target was started.
     */
    boolean isSuccess = false;



    /**
     * Builds an explicit VIEW intent for pkgName and classname with data as its URI, and starts it
     * only when pkgName is this app's own package and some activity resolves it. A link naming
     * another app returns false without starting anything. On any exception it starts the app's
     * launcher activity instead but still returns false.
     */
    private static boolean deepLink(Context context, String pkgName , String classname, String data) {
        Logger.debug("INSIDE DEEP LINK TEST CALL ------------");
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            //Go to the activity
            intent.setClassName(pkgName, classname);
            // NEW_TASK lets the start work from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



            // Start only an activity of this app that resolves the intent

            if (context.getPackageName().equals(pkgName) && intent.resolveActivity(context.getPackageManager()) != null) {

                context.startActivity(intent);
                isSuccess = true;

            }

        }catch (Exception e) {

            Logger.debug("DeepLinkService Exception Test --------------" + e.getMessage());

            Logger.debug("case not found------------launcher--------call");
            PackageManager manager = ((Activity) context).getPackageManager();
            Intent launcherIntent = manager.getLaunchIntentForPackage(((Activity) context).getPackageName());
            if(launcherIntent != null)
            {
                Logger.debug("Class not found start intent");
                ((Activity)context).startActivity(launcherIntent);
            }
            else
            {
                Logger.debug("class not found intent did'nt call");
            }

        }
        return isSuccess;
    }




    /**
     * Records a "_reengagement" event whose single parameter is the open id; an empty or null id
     * records nothing.
     */
    public static void onDeepLinkCount(Context context , String OpenId) {

        try {
            String reengagee = OpenId;
            if (!TextUtils.isEmpty(reengagee)) {
                Map<String, String> map = new HashMap<>();
                map.put("_reengagement", reengagee);
                PAgent.onEvent("_reengagement", map);
            }
        } catch (Exception e) {
            Logger.error("Exception thrown in DeepLink", e);
            Logger.debug("Deeplink_Exception:Test----------" + e.getMessage());


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deeplinkdemo);
        context= this;

        try {

            readPref = new PrefReader(context);
            savePref = new PrefWriter(context);
            String pref_package_name = readPref.getPackageName();
            String pref_package_class = readPref.getClassName();
            String pref_data_url = readPref.getDataUrl();
            String pref_dlp = readPref.getDlp();

            try {

                // getIntent returns the intent that started this activity, so the parameters come
                // from the link that was opened.
                Intent intent = ((Activity)context).getIntent();
                String appLinkAction = intent.getAction();
                Uri appLinkData = intent.getData();

                Logger.debug("Papper appLinkDataTest------------ " + appLinkData);
                Logger.debug("Papper appLinkActionTest------------ " + appLinkAction);
                Logger.debug("Papper appLinkIntentTest------------ " + intent);



                // Only a VIEW intent that carries data is parsed; any other launch goes straight
                // to the launcher activity.
                if (appLinkData != null && Intent.ACTION_VIEW.equals(appLinkAction)){
                    Logger.debug("case1------------DeeplinkTest----call");

                    dlpkgName  = appLinkData.getQueryParameter("pkgName");
                    dlclassName  = appLinkData.getQueryParameter("className");
                    dldataUrl  = appLinkData.getQueryParameter("dataUrl");
                    dlp = appLinkData.getQueryParameter("dlp");
                    // The partner id p is only logged; the event below carries c alone.
                    partnerId  = appLinkData.getQueryParameter("p");
                    openId = appLinkData.getQueryParameter("c");
                    Logger.debug("pepper dlpkgName---test----------- " + dlpkgName);
                    Logger.debug("pepper dlclassName---test----------- " + dlclassName);
                    Logger.debug("pepper dldata-----test------- " + dldataUrl);
                    Logger.debug("pepper  dlp-----test------- " + dlp);
                    Logger.debug("pepper  c------test------ " + openId);
                    Logger.debug("pepper  p-----test------- " + partnerId);




                    // Both package and class are needed to build the explicit intent; if either is
                    // empty or absent, the app's launcher activity is opened instead.
                    if (!TextUtils.isEmpty(dlpkgName) && !TextUtils.isEmpty(dlclassName)) {
                        Logger.debug("CAll ------------if-----------deep---------");
                        isSuccess = deepLink(context, dlpkgName , dlclassName , dldataUrl);
                        if(isSuccess)
                        {
                            // The event is counted only after the target actually started.
                            onDeepLinkCount(context, openId);

                            // Marks the deep link as handled so that PAgent.deferredDeepLink skips
                            // its saved target.
                            AppConfig.getInstance().deepLinkFlag = true;

                            Logger.debug("Deferred Deeplink Set Null-------------");

                            // Empties the target saved from the install referrer; the saved dlp
                            // value is left as it is.
                            savePref.savePkgName("");
                            savePref.saveClassName("");
                            savePref.saveDataUrl("");

                        }
                        else
                        {
                            Logger.debug("Deeplink count not increases");
                        }

                    }
                    else
                    {
                        Logger.debug("CAll ------------launcher class--------");
                        try {
                            Intent intent1 = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            startActivity(intent1);

                        }
                        catch (Exception e)
                        {
                            Logger.debug("CATCHHHHHH---------------" + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                }
                else
                {
                    Logger.debug("case0------------launcher--------call");
                    PackageManager manager = ((Activity) context).getPackageManager();
                    Intent launcherIntent = manager.getLaunchIntentForPackage(((Activity) context).getPackageName());
                    // Without a launcher intent nothing is started and this activity stays on its
                    // own layout.
                    if(launcherIntent != null)
                    {
                        Logger.debug("IFFFFFFFFFFFF-----------------FFFFFFFFFFFFFFFFF");
                        ((Activity) context).startActivity(launcherIntent);
                    }
                    else
                    {
                        Logger.debug("ELSEEEEEEEEE--------------elseeeeeeeeee");
                    }

                }



            } catch (Exception e) {

                Logger.debug("EXception DeeplinkTEST-------------" + e.getMessage());

            }



        } catch (Exception e) {

            Logger.debug("EXception DeeplinkTEST-------------" + e.getMessage());

        }

    }

}
