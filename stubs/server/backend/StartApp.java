/*
 * The README's start: the host's part, since there is no phone here (Robolectric hosts the app).
 * It starts the back-end replacement (StubServer), signs the retailer of its data in (the stand-in
 * for the missing sign-in: UserSession filled, AppSettings pointed at the server), launches the
 * manifest's launcher activity and prints what that screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
package backend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allmodulelib.beans.AppSettings;
import com.allmodulelib.common.UserSession;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the server on the given data and signs its retailer in. */
    public static StubServer signIn(Properties data) throws Exception {
        StubServer server = new StubServer(data);
        UserSession.setMobileNo(data.getProperty("retailer.mobile"));
        UserSession.setSmsPassword(data.getProperty("retailer.smspwd"));
        UserSession.setFirmName(data.getProperty("retailer.firm"));
        UserSession.setBalance(data.getProperty("retailer.balance"));
        UserSession.setLatitude("");
        UserSession.setLongitude("");
        UserSession.setAccuracy("");
        AppSettings.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Opens the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, main).setup().get();
    }

    @Test
    public void start() throws Exception {
        StubServer server = signIn(StubServer.startingData());
        Activity home = launch();
        System.out.println("Back end: " + server.baseUrl());
        System.out.println("Screen: " + home.getClass().getSimpleName() + " \"" + home.getTitle() + "\"");
        print(home.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
