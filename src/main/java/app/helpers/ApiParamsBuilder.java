package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored session: first run, login state and details, and the user id sent with requests. */
public class ApiParamsBuilder {

    private static final String PREFS = "session";
    private static final String IS_FIRST = "is_first";
    private static final String IS_LOGGED = "is_logged";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    private static final String USER_ID = "user_id";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String IMAGE = "image";
    private static final String AUTH_ID = "auth_id";
    private static final String IS_REMEMBER = "is_remember";
    private static final String PASSWORD = "password";
    private static final String LOGIN_TYPE = "login_type";

    private final SharedPreferences prefs;

    public ApiParamsBuilder(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until setIsFirst(false): the app has not been through its first start yet. */
    public boolean isFirst() {
        return prefs.getBoolean(IS_FIRST, true);
    }

    public void setIsFirst(boolean isFirst) {
        prefs.edit().putBoolean(IS_FIRST, isFirst).apply();
    }

    public boolean isLogged() {
        return prefs.getBoolean(IS_LOGGED, false);
    }

    public void setIsLogged(boolean isLogged) {
        prefs.edit().putBoolean(IS_LOGGED, isLogged).apply();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        prefs.edit().putBoolean(IS_AUTO_LOGIN, isAutoLogin).apply();
    }

    /** Stores the signed-in user; loginType is "Normal", "Facebook" or "Google". */
    public void setLoginDetails(String userId, String name, String phone, String email, String image,
                                String authId, boolean isRemember, String password, String loginType) {
        prefs.edit()
                .putString(USER_ID, userId)
                .putString(NAME, name)
                .putString(PHONE, phone)
                .putString(EMAIL, email)
                .putString(IMAGE, image)
                .putString(AUTH_ID, authId)
                .putBoolean(IS_REMEMBER, isRemember)
                .putString(PASSWORD, password)
                .putString(LOGIN_TYPE, loginType)
                .apply();
    }

    public String getLoginType() {
        return prefs.getString(LOGIN_TYPE, "Normal");
    }

    /** The signed-in user's id for the requests' user_id field ("" when nobody is signed in). */
    public String build() {
        return prefs.getString(USER_ID, "");
    }
}
