/*
 * Extends the barcode scanner's CaptureActivity, adding only a public integer-keyed map of views.
 */
package imox.condo.app;

import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CaptureActivityPortrait extends CaptureActivity {
    public Map<Integer,View> viewCache = new LinkedHashMap<>();
}
