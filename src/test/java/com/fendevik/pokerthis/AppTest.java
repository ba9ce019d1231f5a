package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFBaseActivity;
import com.fendevik.ef_android_framework.adapters.EFMainActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFIconInputCell;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private HttpServer mFakeBackend;
    /** The addresses the fake backend was asked for, as a proxy sees them (whole, with the query). */
    protected final List<String> mFakeRequests = new CopyOnWriteArrayList<String>();

    @After
    public void backToTheBackend()
    {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        if(mFakeBackend != null)
        {
            mFakeBackend.stop(0);
            mFakeBackend = null;
        }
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
        idle();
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

    /** A game that the leader starts against the follower by username, and its id. */
    static String create(JSONObject leader, JSONObject follower) throws Exception
    {
        return call("POST", "/games/create/username", "token=" + leader.getString("token") + "&username=" + follower.getString("username"))
                .getJSONObject("body").getJSONArray("screens").getJSONObject(0).getString("game_id");
    }

    /** Sends the app's requests, instead of to the backend, to a server on 127.0.0.1 that gives this reply once `open` lets it. */
    protected void fakeBackend(int status, String reply, CountDownLatch open) throws Exception
    {
        mFakeBackend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFakeBackend.createContext("/", exchange -> {
            mFakeRequests.add(exchange.getRequestURI().toString());
            try
            {
                open.await();
            }
            catch(InterruptedException exception)
            {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
        mFakeBackend.start();
        routeTo(mFakeBackend.getAddress().getPort());
    }

    /** Routes plain HTTP, 127.0.0.1 included, through a proxy on that port. */
    protected static void routeTo(int port)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /* The app's screens */

    /** Runs what is posted to the main thread by now. */
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type among the children of the activity's root view. */
    static <T extends View> T child(Activity activity, Class<T> type)
    {
        ViewGroup root = ((EFBaseActivity)activity).getRootViewGroup();
        for(int i = 0; i < root.getChildCount(); i++)
        {
            if(type.isInstance(root.getChildAt(i)))
            {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    /** The first row showing this text. */
    static int rowWithText(ListView list, String text)
    {
        for(int i = 0; i < adapter(list).getCount(); i++)
        {
            if(text.equals(text(row(list, i))))
            {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The navigation bar's left (back) or right button. */
    static ImageButton navButton(Activity activity, int alignRule)
    {
        ViewGroup bar = (ViewGroup)activity.findViewById(R.id.navigation_bar);
        for(int i = 0; i < bar.getChildCount(); i++)
        {
            View view = bar.getChildAt(i);
            if(view instanceof ImageButton && ((RelativeLayout.LayoutParams)view.getLayoutParams()).getRule(alignRule) != 0)
            {
                return (ImageButton)view;
            }
        }
        return null;
    }

    /** Types into the list's username field as a person does: focus it and type. */
    static void typeUsername(ListView list, String username)
    {
        for(int i = 0; i < list.getChildCount(); i++)
        {
            if(list.getChildAt(i) instanceof EFIconInputCell)
            {
                EditText field = ((EFIconInputCell)list.getChildAt(i)).getEditText();
                assertTrue(field.requestFocus());
                field.setText(username);
                return;
            }
        }
        throw new AssertionError("no username field");
    }

    /** The view's first text (a switch's check box has none). */
    static String text(View view)
    {
        if(view instanceof TextView && ((TextView)view).getText().length() > 0)
        {
            return ((TextView)view).getText().toString();
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                String text = text(((ViewGroup)view).getChildAt(i));
                if(text != null)
                {
                    return text;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    /** The resource a drawable was made from. */
    static int resId(Drawable drawable)
    {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The latest alert shows, with this title and (unless null) this message. */
    static void assertAlert(String title, String message)
    {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        if(message != null)
        {
            assertEquals(message, shadowOf(alert).getMessage().toString());
        }
    }

    /* The backend */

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
