/*
 * Drives the login screen against a test server that the class starts and stops once. A click on
 * the first clickable span of the terms text must start WebViewActivity titled with the agreement
 * title. That activity must load the static_html5_agreee page with lg=en, and the server must
 * return the English terms of service for that URL.
 */
package com.mimelor.lolly.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LollyServer;

/** Web pages: the login screen's agreement link opens WebViewActivity on static_html5_agreee. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    @Test
    public void agreementLinkShowsTheAgreementPage() throws Exception {
        AppScreens.started(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click goes straight to the first ClickableSpan found in the text, so the span order
        // in tv_login_items, not a touch position, picks the agreement link.
        TextView items = login.findViewById(R.id.tv_login_items);
        ((Spanned) items.getText()).getSpans(0, items.length(), ClickableSpan.class)[0].onClick(items);

        WebViewActivity page = AppScreens.next(WebViewActivity.class);
        assertEquals(login.getString(R.string.login_agree_title), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.wv_browser)).getLastLoadedUrl();
        // The expected URL is the server's address for static_html5_agreee with lg=en appended, so
        // the app's language must be English during this test.
        assertEquals(server.url("static_html5_agreee") + "?lg=en", url);
        String html = AppScreens.fetch(url);
        assertTrue(html, html.contains("lang=\"en\"") && html.contains("<h1>Terms of Service</h1>"));
    }
}
