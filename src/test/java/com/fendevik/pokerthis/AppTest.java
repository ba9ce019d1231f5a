package com.fendevik.pokerthis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFMainActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.pokerthis.activities.PTMainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Base of the app's tests: one backend stand-in per test JVM on 127.0.0.1, pointed at by the
 * ef.base.url settings before the app reads them, and a fresh user for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    static
    {
        if(System.getProperty("ef.base.url") == null)
        {
            String root = "http://127.0.0.1:" + Backend.start(0).port();
            System.setProperty("ef.base.url", root);
            System.setProperty("ef.base.secure.url", root);
        }
    }

    @Before
    public void forgetUser() throws Exception
    {
        // The user is a process-wide singleton read from the prefs once; each test has new prefs,
        // and is a new device with its own Facebook account.
        forget(EFUser.class, "sSharedInstance");
        forget(Session.class, "sAccessToken");
        forget(Session.class, "sActiveSession");
    }

    private static void forget(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
            {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try
            {
                Thread.sleep(10);
            }
            catch(InterruptedException exception)
            {
                throw new RuntimeException(exception);
            }
        }
    }

    /** Waits for the activity to start another and hands back that one's intent. */
    protected static Intent waitForStarted(Activity activity)
    {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent)
    {
        try
        {
            Class<T> type = (Class<T>)Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        catch(ClassNotFoundException exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /** Opens the main screen as the current user, once its games have come. */
    static PTMainActivity openMain()
    {
        PTMainActivity main = start(new Intent(EFConfig.getContext(), PTMainActivity.class));
        waitUntil(() -> !((EFMainActivityAdapter)adapter(list(main))).getGames().isEmpty());
        return main;
    }

    static ListView list(Activity activity)
    {
        return (ListView)activity.findViewById(R.id.list_view);
    }

    static BaseAdapter adapter(ListView list)
    {
        Adapter adapter = list.getAdapter();
        return (BaseAdapter)(adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter)adapter).getWrappedAdapter() : adapter);
    }

    /** The cell the list's adapter makes for a row (rows count from the first cell, headers left out). */
    static EFBaseCell row(ListView list, int row)
    {
        return (EFBaseCell)adapter(list).getView(row, null, list);
    }

    static void clickRow(ListView list, int row)
    {
        list.performItemClick(row(list, row), row + list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of a type in the activity's window, or below a view. */
    protected static <T> List<T> find(Activity activity, Class<T> type)
    {
        return find(activity.getWindow().getDecorView(), type);
    }

    protected static <T> List<T> find(View view, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if(type.isInstance(view))
        {
            found.add(type.cast(view));
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                found.addAll(find(((ViewGroup)view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Logs a new guest in through the backend, as the login screen does, and hands back its user. */
    protected static JSONObject loginGuest() throws Exception
    {
        JSONObject body = call("POST", "/users/login", "guest=1").getJSONObject("body");
        EFConfig.getUser().updateInfoFromJson(body);
        return body;
    }

    /** Calls the backend stand-in directly, as another device would. */
    protected static JSONObject call(String method, String path, String form) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(System.getProperty("ef.base.url") + path + (method.equals("GET") ? "?" + form : "")).openConnection();
        connection.setRequestMethod(method);
        if(method.equals("POST"))
        {
            connection.setDoOutput(true);
            try(OutputStream out = connection.getOutputStream())
            {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try(InputStream in = connection.getInputStream())
        {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
