package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

/** J19 the identity check: an ID photo uploaded and kept; the entry to phone verification. */
public class IdentityAuthActivityTest extends AppTestBase {

    @Test
    public void uploadsTheIdPhotoAndOpensPhoneVerification() throws Exception {
        Store.Member m = server.register("0", 31, "176", "广东", 113.3, 23.1);
        m.album.add(Store.FILES + "a.jpg");
        Activity me = tab(homeAs(m), "me");
        me.findViewById(R.id.new_me_bot_authen_le).performClick();
        open(Activity_IntegrityAuth.class).findViewById(R.id.identity_auth_layout).performClick();
        IdentityAuthActivity identity = open(IdentityAuthActivity.class);

        // No storage card: the camera is refused.
        identity.findViewById(R.id.setting_identity_auth_information_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_camera_dialog_camera).performClick();
        assertEquals("SD卡不存在，不能拍照", ShadowToast.getTextOfLatestToast());

        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(app().getContentResolver()).registerInputStream(photo, new FileInputStream(MeTabTest.galleryPicture(320, 200)));
        MeTabTest.pick(identity, R.id.select_camera_dialog_album, new Intent().setData(photo));
        SPStorage sp = new SPStorage(app());
        waitFor("ID photo kept", () -> !sp.getAVATAR().isEmpty() && sp.getAVATAR().equals(server.member(m.id).avatar));
        assertTrue(MeTabTest.fetch(sp.getAVATAR()).length > 0);
        assertEquals(Store.FILES + "a.jpg", new JSONArray(sp.getAlbum()).getString(0));

        identity.findViewById(R.id.setting_identity_auth_check_phone_number_layout).performClick();
        assertEquals(PhoneAuthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
