/*
 * Picasso callback that hides a row's progress bar once its image has loaded; a failed load leaves
 * the bar as it is.
 */
package imox.condo.app.incident;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class IncidentImageCallback implements Callback {

    final ProgressBar progressBar;

    IncidentImageCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }
}
