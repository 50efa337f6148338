/*
 * Keeps the current JWT in memory, loaded from the user manager's saved value when the singleton
 * is first created; every save or clear is written back to that store. getJWTHeaders builds
 * request headers from this token. renewTokenSync runs only when the commerce module is activated
 * and the commerce API is in use: it refreshes a logged-in user's token, otherwise asks for an
 * anonymous one.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton class which manages the JWT tokens
 */

public class JWTokenManager {

    /**
     * Volatile, so a token written on one thread is visible to readers on other threads.
     */
    private volatile String currentJwToken;
    private static JWTokenManager instance;

    private JWTokenManager() {
        currentJwToken = GBApiUserManager.instance().getSavedJWT();
    }
    
    public static synchronized JWTokenManager instance(){
        if (instance==null){
            instance = new JWTokenManager();
        }
        return instance;
    }

    /**
     * Sync call which asks for an anonymous JWT token
     */
    public boolean askAnonymousJwtSync() {
        // With the commerce module off, no request is made and false is returned.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            return ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().refreshAnonymJWToken();
        }
        return false;
    }
    

    public void cleanToken(){
        currentJwToken = "";
        // Clearing goes through saveJWTToken so the stored copy is emptied as well; hasJWToken
        // then returns false.
        saveJWTToken("");
    }
    

    public String getCurrentJwToken() {
        return currentJwToken;
    }

    public Map getJWTHeaders(){
        final Map headersArray = new HashMap();
        String idParam = "";
        String tokenJwt ="";
        // Without a valid token the returned map is empty; otherwise the user id is added for a
        // valid app user and the device id for anyone else.
        if (hasJWToken()){
            tokenJwt = currentJwToken;
            headersArray.put("JWT",tokenJwt);
            if (GBAppUser.instance().isValid()){
                idParam = GBAppUser.instance().getUserId();
                headersArray.put("JWT-User-Id", idParam);
            } else{
                idParam = StatsManager.getInstance().getDeviceUdid();
                headersArray.put("JWT-Uuid", idParam);
            }

        }
        return headersArray;
    }

    public boolean hasJWToken() {
        return Utils.isStringValid(currentJwToken);
    }
    
    /** Renew token Sync method to call in Synch code
     * 
     */
    public boolean renewTokenSync(){

        if (GBCommerceModuleManager.getInstance().isModuleActivated()){
            if (GBApiUserManager.isCommerceAPI()){
                boolean result = false;
                if (((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation())
                        .getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()){
                    result = ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation())
                            .getCommerceUserModule().refreshTokenSync();
                } else {
                    result = askAnonymousJwtSync();
                }
                // Only a failed renewal clears the token; the early false return below leaves it
                // untouched.
                if (!result) {
                    cleanToken();
                }
                return result;
            }
        }
        return false;
    }
    
    public void saveJWTToken(final String token){
        currentJwToken = token;
        GBApiUserManager.instance().saveJWT(token);
    }


}
