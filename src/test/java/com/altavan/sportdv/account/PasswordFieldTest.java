/*
 * Checks the password field on the first-open registration page through what it would draw, not
 * through its stored text. The helper drawn applies the field's current TransformationMethod.
 * After typing, seven bullets are expected. Each tap on right_icon switches the transformation, so
 * the plain text shows and then the bullets return.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.altavan.sportdv.widgets.EditTextMoveClearView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.CloudServer;
import start.Host;

/**
 * The registration page's password field: the typed password shows as dots; its toggle shows it and hides it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.passwordfieldsandbox")
public class PasswordFieldTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = AccountJobs.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    @Test
    public void typedPasswordShowsAsDotsUntilTheToggleShowsIt() {
        Host host = AccountJobs.firstOpen();
        host.type("et_email", "pat@example.com");
        host.type("et_password", "secret1");
        // The custom view wraps an EditText, and that inner editText holds both the text and the
        // transformation checked below.
        EditText field = ((EditTextMoveClearView) host.find("et_password")).editText;
        // Seven bullets, one for each character of secret1.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022", drawn(field));
        host.tap("right_icon");
        // After the first toggle the transformation passes the text through unchanged.
        assertEquals("secret1", drawn(field));
        host.tap("right_icon");
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022", drawn(field));
    }

    /** The text as the field draws it (through its transformation). */
    private static String drawn(EditText field) {
        // Runs the current transformation over the text, which is what the toggle changes, while
        // the stored text stays secret1.
        return field.getTransformationMethod().getTransformation(field.getText(), field).toString();
    }
}
