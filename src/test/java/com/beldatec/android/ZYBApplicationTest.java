/*
 * Starts the application named in the manifest and checks it is a ZYBApplication that has
 * published itself as the static appContext. It then drives login through the default EventBus. It
 * registers a subscriber, posts a request event, and waits for the answer to come back. The right
 * password yields a success event carrying the token the stub server issued, and a wrong one
 * yields a failure event with the server's refusal message.
 */
package com.beldatec.android;

import com.beldatec.android.event.LoginEvent;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ZYBApplicationTest extends AppTestCase {

    /**
     * Collects the login answers delivered on the main thread. The fields are volatile because the
     * waiting condition reads them. There is one field per outcome, so an earlier success cannot
     * satisfy the later wait for a refusal.
     */
    public static class LoginResults {
        public volatile LoginEvent.ReqLoginSucEvent success;
        public volatile LoginEvent.ReqLoginFailEvent failure;

        public void onEventMainThread(LoginEvent.ReqLoginSucEvent e) {
            success = e;
        }

        public void onEventMainThread(LoginEvent.ReqLoginFailEvent e) {
            failure = e;
        }
    }

    @Test
    public void theManifestsApplicationStartsAndItsServicesAnswerOverHttp() {
        assertTrue(app instanceof ZYBApplication);
        assertSame(app, ZYBApplication.appContext);

        String token = server.state().register("13800000001", "abc123").token;
        LoginResults results = new LoginResults();
        // Registered before any post, or the answers would arrive with no subscriber and the waits
        // would time out.
        EventBus.getDefault().register(results);
        try {
            LoginEvent.ReqLoginEvent req = new LoginEvent.ReqLoginEvent();
            req.mobile = "13800000001";
            req.password = "abc123";
            EventBus.getDefault().post(req);
            waitUntil("the login answer", () -> results.success != null);
            assertEquals(token, results.success.data);

            // The same request object is posted again, with only the password changed, so the
            // mobile number still matches the registered account.
            req.password = "wrong1";
            EventBus.getDefault().post(req);
            waitUntil("the refusal", () -> results.failure != null);
            assertEquals("手机号或密码错误", results.failure.res_msg);
        } finally {
            // Unregistered in finally because the default bus is process-wide, and a leftover
            // subscriber would keep receiving later tests' login events.
            EventBus.getDefault().unregister(results);
        }
    }
}
