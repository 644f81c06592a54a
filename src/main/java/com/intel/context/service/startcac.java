/*
 * Activity that starts a service named by an intent action and binds to it to obtain its
 * IContextFramework binder interface. Start starts and binds the service and enables the stop
 * button. Stop asks the service to stop through the interface, then unbinds and stops it.
 * Destroying the activity only unbinds, so a started service keeps running.
 */
package com.intel.context.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class startcac extends Activity{
    private Button stopButton;
    Intent serviceIntent;
    /**
     * Set when the connection is made and cleared on disconnect; doUnbindService calls stopCAC
     * only when it is non-null.
     */
    IContextFramework mIContextFramework = null;
    /**
     * Keeps unbindService from unbinding a connection that is not bound, for example when Stop is
     * followed by onDestroy.
     */
    private boolean mIsBound;
    private ServiceConnection mConnection = new ServiceConnection() {
         
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            Log.d("CAC", "onServiceConnected");
             mIContextFramework = IContextFramework.Stub.asInterface(service);
        }
         
        public void onServiceDisconnected(ComponentName className) {
            Log.d("CAC", "onServiceDisconnected");
            mIContextFramework = null;
        }
    };

    private void writeFileToData(String name,boolean executable){
        try {
            String filename = "/data/data/com.intel.context.service/lib/" + name;
            Process processRM=Runtime.getRuntime().exec("rm " + filename);
            try {
                processRM.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            InputStream is = getAssets().open(name+".jpg");
            FileOutputStream fos = new FileOutputStream(filename);
            byte[] buf = new byte[1024]; 
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
            if(executable){
                Process process=Runtime.getRuntime().exec("/system/bin/chmod 777 " + filename);
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("Start CAC app ");
        setContentView(R.layout.main);

        serviceIntent= new Intent();
        // The service is found by this action string rather than by an explicit class.
        serviceIntent.setAction("com.intel.context.service.CACService");
        stopButton = findViewById(R.id.stopButton);
        // Stays disabled until doBindService runs, so Stop cannot be used before Start.
        stopButton.setEnabled(false);
    }

    public void Start(View v) {
        // Starting as well as binding keeps the service alive after the activity unbinds.
        startService(serviceIntent);
        doBindService();
    }

    public void Stop(View v) {
        // stopCAC goes out while the connection is still bound, before unbinding and stopService.
        doUnbindService();
        stopService(serviceIntent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService();
    }
     
    void doBindService() {
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        stopButton.setEnabled(true);
    }
     
    /* stopCAC service and unbind */
    void doUnbindService() {
        // If the connection has not been made yet, the stopCAC call is skipped and only the unbind
        // happens.
        if(mIContextFramework!=null)
        {
            try {
                mIContextFramework.stopCAC();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService();
    }
    /**
     * Takes no arguments, so it does not clash with Context.unbindService(ServiceConnection),
     * which it calls.
     */
    private void unbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
            stopButton.setEnabled(false);
        }
    }
}
