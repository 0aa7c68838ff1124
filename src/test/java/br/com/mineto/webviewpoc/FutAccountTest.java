package br.com.mineto.webviewpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FutAccount against a scripted API on this machine, which answers each request in turn. */
@RunWith(RobolectricTestRunner.class)
public class FutAccountTest {
    private final Deque<String[]> answers = new ArrayDeque<>();
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private FutAccount account;

    @Before
    public void serve() throws Exception {
        FirebaseAuth.getInstance().signOut();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] answer = answers.poll();
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        account = new FutAccount("http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void answer(String status, String body) {
        answers.add(new String[]{status, body});
    }

    /** Token waits block, so calls run off the main thread as the app runs them. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private void signIn(String email, String name, String photo) throws Exception {
        AccountManager accounts = AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
        Account google = new Account(email, "com.google");
        shadowOf(accounts).addAccount(google);
        accounts.setUserData(google, "name", name);
        accounts.setUserData(google, "photo", photo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> outcome = new ArrayList<>();
        account.signIn(activity, new FutAccount.SignInCallback() {
            @Override
            public void onSignedIn() {
                outcome.add("in");
            }

            @Override
            public void onCancelled() {
                outcome.add("cancelled");
            }

            @Override
            public void onError(String message) {
                outcome.add(message);
            }
        });
        Screens.waitUntil(() -> !outcome.isEmpty());
        assertEquals(Collections.singletonList("in"), outcome);
    }

    @Test
    public void onlyTwoHundredsSucceedAndBodiesThatAreNotJsonLeaveItEmpty() throws Exception {
        answer("200", "{\"n\":1}");
        answer("500", "{\"error\":\"boom\"}");
        answer("404", "not json");
        answer("200", "<html></html>");
        answer("300", "{}");
        FutAccount.ApiResult ok = account.publicGet("/a");
        assertTrue(ok.ok());
        assertEquals(1, ok.json.getInt("n"));
        assertEquals("", ok.error());
        FutAccount.ApiResult failed = account.publicGet("/a");
        assertFalse(failed.ok());
        assertEquals(500, failed.status);
        assertEquals("boom", failed.error());
        FutAccount.ApiResult notFound = account.publicGet("/a");
        assertEquals(404, notFound.status);
        assertEquals("", notFound.error());
        FutAccount.ApiResult html = account.publicGet("/a");
        assertTrue(html.ok());
        assertEquals(0, html.json.length());
        assertFalse(account.publicGet("/a").ok());
        assertEquals(Collections.nCopies(5, "null"), authorizations);
    }

    @Test
    public void signedInCallsCarryTheTokenAndRetryOnceOnlyWhenItExpired() throws Exception {
        signIn("ana@example.com", "Ana de Lima", "https://lh3.example/ana");
        // On the main thread the token wait fails, and the call would go out without one.
        assertEquals("", account.idToken(false));
        String token = offMain(() -> account.idToken(false));
        assertFalse(token.isEmpty());

        answer("401", "{\"error\":\"token_expired\"}");
        answer("200", "{\"done\":true}");
        JSONObject body = new JSONObject().put("a", 1);
        FutAccount.ApiResult retried = offMain(() -> account.call("POST", "/x", body));
        assertTrue(retried.json.getBoolean("done"));
        assertEquals("Bearer " + token, authorizations.get(0));
        assertTrue(authorizations.get(1).startsWith("Bearer "));
        assertEquals(Collections.nCopies(2, "{\"a\":1}"), bodies);

        answer("401", "{\"error\":\"invalid_token\"}");
        assertEquals(401, offMain(() -> account.call("GET", "/x", null)).status);
        assertEquals(3, authorizations.size());

        answer("401", "{\"error\":\"token_expired\"}");
        answer("401", "{\"error\":\"token_expired\"}");
        assertEquals("token_expired", offMain(() -> account.call("GET", "/x", null)).error());
        assertEquals(5, authorizations.size());
    }

    @Test
    public void signedOutCallsGoWithoutATokenAndAreNotRetried() throws Exception {
        answer("401", "{\"error\":\"token_expired\"}");
        assertEquals(401, offMain(() -> account.call("GET", "/x", null)).status);
        assertEquals(Collections.singletonList("null"), authorizations);
    }

    @Test
    public void theSignedInUserIsReadUntilSignOut() throws Exception {
        signIn("bia@example.com", null, "http://lh3.example/bia=s96-c");
        assertTrue(account.isSignedIn());
        assertEquals("bia@example.com", account.email());
        assertEquals("", account.name());
        assertEquals("", account.photoUrl());

        account.signOut(org.robolectric.RuntimeEnvironment.getApplication());
        assertFalse(account.isSignedIn());
        assertEquals("", account.email());
        assertEquals("", offMain(() -> account.idToken(false)));
    }
}
