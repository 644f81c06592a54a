/*
 * Android bound service that starts a native context engine off the main thread and hands each
 * binding client an accessor object. onCreate posts setup to the shared cac-inst handler thread,
 * which creates the log and store files, writes their paths into cac.conf through
 * storeConfigFilePath, registers references with CACNative and calls Start. Success sets mCreated
 * and failure sets mStopped, and both signal mCreateCond. getAccessor blocks on that condition
 * until one flag is set, then identifies the caller and builds an AccessorStub. stopAndClean,
 * posted to the same thread by onDestroy or stopCAC, releases all accessors and stops the engine,
 * while context source services are bound by name with a SyncLock each.
 */
package com.intel.context.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.context.service.keystore.WrapperAndroidKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CACService extends Service {
	public static final String PREFS_NAME = "CACPreferences";
	private static final int CACSERVICE_CRASH = 1;
	private static final int CAC_NON_ERROR = 0;
	private static final String TAG = "CAC";
	private static final String CAC_SOURCE_DIR = "/system/vendor/intel/aware/app_cacsources";
	/**
	 * Longest time stopContextSourceService waits for a source bind to report onServiceConnected.
	 */
	private final int REGISTRATION_WAIT_TIME_MILLISECONDS = 5000;
	/**
	 * mLock and mCreateCond hand the end of setup from the handler thread to binder threads
	 * blocked in getAccessor.
	 */
	private final Lock mLock = new ReentrantLock();
	private final Condition mCreateCond = mLock.newCondition();
	private Context mAppContext;

	/**
	 * Binder methods run on binder threads; synchronized(this) on the stub serializes every use of
	 * mAccessorList and mCleaned.
	 */
	private final IContextFramework.Stub mContextFramework = new IContextFramework.Stub() {
		// Every accessor handed out is kept here so cleanUp can release them all at once.
		private List<AccessorStub> mAccessorList = new ArrayList<AccessorStub>();
		// Once cleanUp has run, getAccessor returns null for good on this stub.
		private boolean mCleaned = false;

		@Override
		public IAccessor getAccessor() throws RemoteException
		{
			Log.d(TAG, "getAccessor before mLock.lock");
			mLock.lock();
			try {
				// The loop re-checks both flags after each wakeup and ends once setup either
				// succeeded or failed; an interrupt is only logged, and the check below still
				// refuses when not created.
				while (!mCreated && !mStopped) {
					mCreateCond.await();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				mLock.unlock();
			}

			try{
				synchronized(this)
				{
					// Covers a failed Start (mStopped true, mCreated false) as well as calls after
					// stopAndClean.
					if (mCleaned || !mCreated)
					{
						Log.i("STY", "server->mCleaned");
						return null;
					}
					ClientIdentification clientIdent = new ClientIdentification(mAppContext);
					// getCallingPid gives the client's pid from the current binder transaction, so
					// this must run on the binder thread.
					String appName = clientIdent.getPackageName(getCallingPid());
					Log.d(TAG,"AppName: " + appName);
					String appUser = clientIdent.getApplicationUser();
					Log.d(TAG,"AppUser: " + appUser);
					String certificate = clientIdent.getApplicationSignatureByPid(getCallingPid());
					Log.d(TAG,certificate);
					AccessorStub accessor = new AccessorStub(appName,appUser,certificate);
					// An accessor whose init fails is dropped and never added to the list.
					if(!accessor.init())
						return null;
					mAccessorList.add(accessor);
					return accessor;
				}
			}catch(Exception exp)
			{
				exp.printStackTrace();
				Log.i("STY", "server->exception " + exp.toString());
			}
			return null;
		}
		

		@Override
		public void cleanUp()
		{
			Log.d(TAG, "ContextFramework:: cleanUp()");
			synchronized(this)
			{
				AccessorStub as;
				// Each accessor is cleaned before the list is emptied and mCleaned is set.
				for (Iterator<AccessorStub> iterator = mAccessorList.iterator(); iterator.hasNext();) {
			        as = iterator.next();
					System.out.println("Service was stoped: freeing observers");
			        Log.e(TAG, "Service was stoped: freeing observers");
					as.cleanUp();
		        }

		        mAccessorList.clear();
		        mCleaned = true;
			}
		}

		@Override
		public void cleanAccessor(IAccessor accessor)
		{
			Log.d(TAG, "ContextFramework:: cleanAccessor()");
			synchronized(this)
			{
				// The cast holds only for objects this stub created in getAccessor.
				AccessorStub as = (AccessorStub)accessor;
				as.cleanUp();
		        mAccessorList.remove(as);
			}
		}

		@Override
		public void stopCAC() {
		    // Stopping runs on the cac-inst thread, so it queues behind any setup still pending
		    // there.
		    CACInst.inst().handler().post(new Runnable() {
					@Override
					public void run() {
						stopAndClean();
					}
				});
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mContextFramework;
	}

	/**
	 * Filled only in onServiceConnected, so it holds just the sources that actually connected.
	 */
	private HashMap<String, SourceServiceConnection> mStartedSourcesServices = new HashMap<String, SourceServiceConnection>();
	/**
	 * Set true under mLock on the handler thread and read by getAccessor after its wait.
	 */
	private boolean mCreated = false;
	// Set once the engine failed to start or was stopped: getAccessor then waits no more.
	private volatile boolean mStopped = false;
	private String mFullPath = null;
	/**
	 * One SyncLock per source name, from startContextSourceService until stopContextSourceService
	 * removes it.
	 */
	private HashMap<String, SyncLock> mSourceLocks = new HashMap<String, SyncLock>();

	@Override
	public void onCreate(){
		super.onCreate();
		Log.d(TAG, "onCreate");
		// Setup runs on the single cac-inst thread, so onCreate returns without waiting for the
		// native start.
		CACInst.inst().handler().post(new Runnable() {
			@Override
			public void run() {
				// Skips setup if the engine is already running.
				if (!mCreated) {
					FileOutputStream fos = null;
					Log.d(TAG, "creating CAC service");
					mAppContext = getApplicationContext();
					CACNative.catchNativeSignals();
					// Writes status 0 to the shared preferences at each start.
					setServiceError(CAC_NON_ERROR);

					try {
						File filepath = getApplicationContext().getFilesDir();
						String path = filepath.getAbsolutePath();

						//cac logs
						try {
							// MODE_PRIVATE truncates logs.txt, so the native log starts empty on
							// every service start.
							fos = getApplicationContext().openFileOutput("logs.txt", Context.MODE_PRIVATE);
							if (fos != null) {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException exp) {
							exp.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException exp) {
									exp.printStackTrace();
								}
							}
						}

						CACNative.storeLogPath(path + File.separator + "logs.txt");
						Log.d(TAG, "Storing logs in:" + path + File.separator + "logs.txt");


						//cac db
						try {
							// MODE_APPEND creates store.db if missing but keeps existing contents.
							fos = getApplicationContext().openFileOutput("store.db", Context.MODE_APPEND);
							if (fos != null) {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException exp) {
							exp.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException exp) {
									exp.printStackTrace();
								}
							}
						}
						storeConfigFilePath("policy_store_file_name", path + File.separator + "store.db");
						// Only the path of data.db is recorded; the file itself is not created
						// here.
						storeConfigFilePath("historical_store_file_name", path + File.separator + "data.db");
						Log.d(TAG, "Storing DB in:" + path + File.separator + "store.db");

						//CAC sources
						getApplicationContext().getDir("cacsources", Context.MODE_PRIVATE);
						storeConfigFilePath("cac_source_dir", CAC_SOURCE_DIR);
						Log.d(TAG, "Deploy your sources in:" + CAC_SOURCE_DIR);

						// The service, identification and key store references are handed to
						// native code before Start.
						CACNative.storeServiceRef(CACService.this);
						NativeIdentification nativeId = new NativeIdentification(CACService.this);
						CACNative.storeObjectRef(nativeId);
						CACNative.storeKeyStoreRef(new WrapperAndroidKeyStore(CACService.this));
						// On failure the service stops itself and wakes all getAccessor waiters so
						// they return null.
						if (!CACNative.Start()) {
							stopSelf();
							mStopped = true;
							mLock.lock();
							try {
								mCreateCond.signalAll();
							} finally {
								mLock.unlock();
							}
						} else {
							mLock.lock();
							try {
								mCreated = true;
								mCreateCond.signalAll();
							} catch (Exception exp) {
								exp.printStackTrace();
							} finally {
								mLock.unlock();
							}

							Log.d(TAG, "CAC service created");
						}
					} catch (notAllowedPathException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		// Runs on the calling thread right away, not on the handler thread.
		registerExceptionHandler();
	}

	private void setServiceError(int cacErrorCode)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("status", cacErrorCode);
		editor.commit();
	}

	private void registerExceptionHandler()
	{		
	    Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
	    // Installs the logging handler only when some default handler exists and is not already
	    // ours; with none set, nothing changes.
	    if (currentHandler != null && !(currentHandler instanceof DefaultExceptionHandler))
	    {
	        Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler.INSTANCE);
	    }
	}

	/**
	 * Appends "key=value" to cac.conf unless the key already exists or the value already appears
	 * under any key, and passes the config path to native code on each call. Opening in append
	 * mode first creates the file, so reading it succeeds on the first call. For example, a second
	 * call with ("cac_source_dir", dir) finds the key and writes nothing. All errors are logged
	 * and swallowed.
	 */
	public void storeConfigFilePath(String key, String value) throws notAllowedPathException {
		FileOutputStream configFile = null;
		FileInputStream configFileinput = null;
		FileWriter fw = null;
		try {
			mFullPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "cac.conf";
			configFile = getApplicationContext().openFileOutput("cac.conf", Context.MODE_APPEND);
			Log.d(TAG, "Trying to use " + mFullPath);
			CACNative.storeConfigPath(mFullPath);
			File file = new File(mFullPath);
			
			configFileinput = new FileInputStream(file);
			Properties prop = new Properties();
			prop.load(configFileinput);
			// The writer shares the append-mode descriptor, so the new line goes to the end of the
			// file.
			fw = new FileWriter(configFile.getFD());
			if(!prop.containsKey(key) && !prop.containsValue(value))
				fw.write(key + "=" + value + "\n");

			fw.close();
			configFile.close();
			configFileinput.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null)
					fw.close();
				if (configFile != null)
					configFile.close();
				if (configFileinput != null)
					configFileinput.close();
			} catch(Exception exp) {
				exp.printStackTrace();
			}
		}
	}


	public void onStop()
	{
		Log.d(TAG, "service onStop");
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
	    // Cleanup is queued on the handler thread, so super.onDestroy returns before it runs.
	    CACInst.inst().handler().post(new Runnable() {
				@Override
				public void run() {
					stopAndClean();
				}
			});
		super.onDestroy();
	}

	/**
	 * The SyncLock is stored with needToWait true before bindService, so onServiceConnected always
	 * finds it unless a stop removed it. The method returns true whatever the bind outcome.
	 */
	public boolean startContextSourceService(String serviceName, String token)
	{
		Log.d(TAG, "Starting java context source :"+serviceName);
		Intent intent = new Intent(serviceName);
		intent.putExtra("token.unique", token);
		SourceServiceConnection sourceConnection = new SourceServiceConnection(serviceName);
		SyncLock syncLock = new SyncLock(new Object(), true);
		mSourceLocks.put(serviceName, syncLock);
		bindService(intent, sourceConnection, Context.BIND_AUTO_CREATE);
		return true;
	}

	public boolean stopContextSourceService(String serviceName)
	{
		boolean result = false;
		Log.d(TAG, "Stopping java context source :"+serviceName);
		// Requires an earlier startContextSourceService for the same name.
		synchronized (mSourceLocks.get(serviceName).getLock()) {
			// If the source has not connected yet, waits at most 5000 ms. Removing the lock
			// afterwards makes a late connection unbind itself.
			if (mSourceLocks.get(serviceName).isNeededToWait()) {
				try {
					mSourceLocks.get(serviceName).getLock().wait(REGISTRATION_WAIT_TIME_MILLISECONDS);
				} catch (InterruptedException e) {
					Log.e(TAG, "Error waiting Context source to start: " + e.getMessage());
				}
			}
			mSourceLocks.remove(serviceName);
		}
		// Only a source that actually connected is unbound.
		if (mStartedSourcesServices.containsKey(serviceName)) {
			unbindService(mStartedSourcesServices.get(serviceName));
			mStartedSourcesServices.remove(serviceName);
			result = true;
		}
		return result;
	}

	public void stopAndClean() {
		// Does nothing unless the engine started. Setting mStopped keeps later getAccessor calls
		// from blocking.
		if(mCreated)
		{
			try {
				mContextFramework.cleanUp();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			CACNative.Stop();
			mStopped = true;
			mCreated = false;
			CACNative.removeNativeSignals();
		}
	}

	/**
	 * Connection for one named source; it records itself as started and releases a waiting
	 * stopper.
	 */
	private class SourceServiceConnection implements ServiceConnection
	{
		private String mServiceName;
		public SourceServiceConnection(String serviceName)
		{
			mServiceName = serviceName;
		}

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
			SyncLock syncLock = mSourceLocks.get(mServiceName);
			if (syncLock == null) {
				// stopContextSourceService gave up waiting and removed the lock: the source is stopped.
				unbindService(this);
				return;
			}
			// Recorded before the notify, so a stopper woken by it finds the connection to unbind.
			mStartedSourcesServices.put(mServiceName, this);
			synchronized (syncLock.getLock()) {
				// The notify and the flag change happen under the monitor, so a stopper that
				// checks later skips its wait.
				syncLock.getLock().notify();
				syncLock.setNeededToWait(false);
			}
	    	Log.i(TAG, "SourceServiceConnection::onServiceConnected");
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    	Log.i(TAG, "SourceServiceConnection::onServiceDisconnected");
	    }
	}

	/**
	 * Pairs a monitor object with a flag telling stopContextSourceService whether the connection
	 * is still pending.
	 */
	private class SyncLock
	{
		private Object lock;
		private boolean needToWait;

		public SyncLock(Object lock, boolean needToWait) {
			this.lock = lock;
			this.needToWait = needToWait;
		}

		public Object getLock() {
			return lock;
		}

		public boolean isNeededToWait() {
			return needToWait;
		}

		public void setNeededToWait(boolean val) {
			this.needToWait = val;
		}
	}

	/**
	 * Lazily created process-wide singleton owning one HandlerThread, so every posted setup and
	 * teardown runs in order on that thread.
	 */
	static class CACInst {

	    private static CACInst sInst = null;

	    private HandlerThread mThread = new HandlerThread("cac-inst");
	    private Handler mHandler;
	    public static synchronized CACInst inst() {
			if(sInst == null)
				sInst = new CACInst();
			return sInst;
	    }

	    private CACInst() {
			// The thread must be started before getLooper, which blocks until its looper exists.
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
	    }

	    public Handler handler() {
	    	return mHandler;
	    }
	}

}
