package app.condo.data;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.Locale;

import app.model.Profile;
import app.model.Property;
import imox.condo.app.BaseActivity;
import imox.condo.app.other.CondoApp;

/**
 * The signed-in session. attach listens to the user's profile and, with its real estate, fills
 * this object and SessionManager, then tells the activity that the data is ready.
 */
public class AppConfig {

    private static AppConfig instance;

    /** The profile listener; null while nothing listens. */
    public ListenerRegistration activityListener;
    public Profile profile;
    /** The signed-in user's profile as tickets read it; empty until a profile is loaded. */
    public Profile session = new Profile();
    public String role;
    public String condoId;
    /** The signed-in user's uid. */
    public String userName;
    public Locale locale;

    public String usersCollection = "profiles";
    public String messagesCollection = "messages";
    public String adminsCollection = "admins";

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            // The saved language, else the device's.
            Context context = CondoApp.getAppContext();
            String language = Locale.getDefault().getLanguage();
            if (context != null) {
                language = context.getSharedPreferences("InsiderPrefsFile", Context.MODE_PRIVATE)
                        .getString("default_language", language);
            }
            instance.locale = new Locale(language);
        }
        return instance;
    }

    public void attach(Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        String uid = user.getUid();
        activityListener = FirebaseFirestore.getInstance().collection(usersCollection).document(uid)
                .addSnapshotListener((snapshot, error) -> {
                    if (snapshot != null && snapshot.exists()) {
                        onProfileLoaded(activity, uid, snapshot);
                    }
                });
    }

    private void onProfileLoaded(Activity activity, String uid, DocumentSnapshot snapshot) {
        Profile loaded = snapshot.toObject(Profile.class);
        loaded.setProfileId(snapshot.getId());
        FirebaseFirestore.getInstance().collection("RealEstates").document(loaded.getReal_estate()).get()
                .addOnSuccessListener(estate -> {
                    Property realEstate = estate.toObject(Property.class);
                    if (realEstate == null) return;
                    realEstate.Id = estate.getId();
                    profile = loaded;
                    session = loaded;
                    userName = uid;
                    condoId = loaded.getReal_estate();
                    SessionManager.Companion.setRealEstateId(estate.getId());
                    SessionManager.Companion.setCondoId(condoId);
                    SessionManager.Companion.setCurrentUser(realEstate);
                    SessionManager.Companion.setUserName(loaded.getName());
                    SessionManager.Companion.setUserEmail(loaded.getEmail());
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).onDataReady();
                    }
                });
    }

    public void detach(Activity activity) {
        if (activityListener != null) {
            activityListener.remove();
            activityListener = null;
        }
    }

    /** Ends the session: the listener stops and every session value is cleared. */
    public void reset(Context context) {
        detach(null);
        profile = null;
        session = new Profile();
        condoId = null;
        userName = null;
        SessionManager.Companion.setRealEstateId(null);
        SessionManager.Companion.setCondoId(null);
        SessionManager.Companion.setCurrentUser(null);
        SessionManager.Companion.setRealEstates(null);
        SessionManager.Companion.setUserName("");
        SessionManager.Companion.setUserEmail("");
    }
}
