/*
 * Keeps two AES keys in a keystore file in the app's private files directory, creating and saving
 * them on first run and loading them afterwards. The constructor stores the context and file path
 * in static fields and then fills the static keys map. The static getSecretKey and removeSecretKey
 * methods read that shared state, so an instance must be constructed before either is called.
 * Errors are logged or printed rather than thrown, so callers see only an empty string or false.
 */
package com.intel.context.service.keystore;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class WrapperAndroidKeyStore{

	private static final String TAG = WrapperAndroidKeyStore.class.getSimpleName();
	/**
	 * Shared by every instance and replaced each time the constructor runs initializeKeyStore.
	 */
	private static KeyStore keyStore;
    //Name of the file where to store the keys
	private static final String storeName = "cac_keystore";
	private static final String POLICIES_KEY = "POLICIES_KEY";
	private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY";
	private static final String KEY_ALG = "AES";
	private static int POLICIES_KEY_LENGHT = 256;
	private static int ENCRYPTION_KEY_LENGHT = 128;
	/**
	 * Used both as the password of the whole store and as the protection password of each key
	 * entry.
	 */
	private static String pass="KEYSTORE_PASSWORD";
                /**
                 * Used only for the existence check; reads and writes go through openFileInput and
                 * openFileOutput with the bare storeName, which resolve to the same file in
                 * getFilesDir.
                 */
                private static String fullStoreFileName = null;
		
    /**
     * Filled only by initializeKeyStore. After a successful init it holds POLICIES_KEY (256 bits)
     * and ENCRYPTION_KEY (128 bits), less any key that removeSecretKey deleted from the file.
     */
    private static final HashMap<String, KeySpecification> keys = new HashMap<String, KeySpecification>();

    private static Context context;
	
	public WrapperAndroidKeyStore(Context context){
		WrapperAndroidKeyStore.setContext(context);

                // Must be set before initializeKeyStore, which checks this path to choose between
                // creating and loading the store.
                fullStoreFileName = getContext().getFilesDir().getAbsolutePath() + File.separator + storeName;
		//Initialize the Key Store, if necessary
		initializeKeyStore();
	}

	/**
	 * Returns an empty string when the alias is absent or its recorded length differs. For
	 * example, ("ENCRYPTION_KEY", 128) gives the Base64 of 16 key bytes, while ("ENCRYPTION_KEY",
	 * 256) logs an error and gives "".
	 */
	public static String getSecretKey(String alias, int keyLenght){
		String retKey = "";
		 //Extract the requested key, if exists and has the same lenght
        KeySpecification spec = keys.get(alias);
        // Stays null when the map has no entry, which routes to the "does not exist" branch.
        Integer lenght = spec != null ? spec.getLength() : null;
        if (lenght != null){
            if (lenght.intValue() != keyLenght){
                Log.e(TAG, "Error: the requested key does not coincide in lenght.");
            } else { //The same lenght, extract the key from the SecretKey
                // With Base64.DEFAULT the result ends with a line terminator.
                retKey = Base64.encodeToString(keys.get(alias).getKey().getEncoded(), Base64.DEFAULT);
            }
        } else {
            Log.e(TAG, "Error: the requested key does not exist.");
        }
		return retKey;
	}
	
	/**
	 * Returns true only when the reload, delete and rewrite of the file all succeed. The map entry
	 * is dropped only after the file has been written.
	 */
	public static boolean removeSecretKey(String alias){
		boolean retVal = false;
		
		//Delete from the real store
		if (keys.containsKey(alias)){
		    FileInputStream fis;
            try {
                fis = getContext().openFileInput(storeName);
                // Reloads from the file first so that the rewrite starts from what is on disk, not
                // only from the in-memory store.
                keyStore.load(fis, pass.toCharArray());
                keyStore.deleteEntry(alias);
                fis.close();

                //Write the store back, so the key stays deleted after a restart
                FileOutputStream output = getContext().openFileOutput(storeName, Context.MODE_PRIVATE);
                keyStore.store(output, pass.toCharArray());
                output.close();
                
                //Delete from the keys map too
                keys.remove(alias);
                
                retVal = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "The requested key cannot be removed - " +
                        "Store does not exist - " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
                Log.e(TAG, "The requested key cannot be removed - " + e.getMessage());
            }
        } else {
            Log.e(TAG, "The requested key cannot be removed because it is not in the keys map.");
        }
		return retVal;
		
	}
	
	/**
	 * Any exception leaves the map empty or partly filled, and getSecretKey then returns "" for
	 * the missing keys. Entries are added with put and the map is never cleared.
	 */
	private void initializeKeyStore(){
		try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis;
            SecretKey policiesKey;
            SecretKey encryptionKey;
            
            File f = new File(fullStoreFileName);
            //If the storeName does not exist
            if(!f.exists()){
                // Loading with a null stream creates an empty store to which entries can be added.
                keyStore.load(null, null);

                // The file does not exist on this branch, so appending writes a new file.
                FileOutputStream output = getContext().openFileOutput(storeName,
                        Context.MODE_APPEND);
                
                KeyGenerator kg = KeyGenerator.getInstance(KEY_ALG);
                
                //Generate the two keys (policies and encryption)
                kg.init(POLICIES_KEY_LENGHT);
                policiesKey = kg.generateKey();
                
                // The certificate chain is null because these are secret keys, not private keys.
                keyStore.setKeyEntry(POLICIES_KEY, policiesKey, pass.toCharArray(), null);
                

                kg.init(ENCRYPTION_KEY_LENGHT);
                encryptionKey = kg.generateKey();
                
                keyStore.setKeyEntry(ENCRYPTION_KEY, encryptionKey, pass.toCharArray(), null);

                keyStore.store(output, pass.toCharArray());

                output.close();
            } else {
                fis = getContext().openFileInput(storeName);

                keyStore.load(fis, pass.toCharArray());
                // getKey returns null for an absent (removed) alias; such a key is left out of the
                // map.
                policiesKey = (SecretKey) keyStore.getKey(POLICIES_KEY, pass.toCharArray());
                encryptionKey = (SecretKey) keyStore.getKey(ENCRYPTION_KEY, pass.toCharArray());

                fis.close();
            }
    		//Insert the new keys into the HashMap
    		KeySpecification policiesKeySpec = new KeySpecification(POLICIES_KEY_LENGHT, policiesKey);
            KeySpecification encryptionKeySpec =
                    new KeySpecification(ENCRYPTION_KEY_LENGHT, encryptionKey);

            if (policiesKey != null)
                keys.put(POLICIES_KEY, policiesKeySpec);
            if (encryptionKey != null)
                keys.put(ENCRYPTION_KEY, encryptionKeySpec);
    	} catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
	}

    private static Context getContext() {
        return context;
    }

    private static void setContext(Context context) {
        WrapperAndroidKeyStore.context = context;
    }


}
