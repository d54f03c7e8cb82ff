/*
 * Asks a server whether a newer APK exists for a given package and version, downloads it with
 * DownloadManager into a folder on external storage, then offers to install it through a
 * system-alert dialog. onStartCommand does the work on a background thread: doHttpPost sends the
 * request, parseData reads the JSON reply, and getFileNameFromURL derives the file name. If a
 * matching archive is already on disk it is reused; otherwise startDownload enqueues a download to
 * a "_cache" file. CompleteReceiver renames that file and posts runApk. When the server asks for a
 * forced update, checkPercentage polls once a second and drives VersionCheck's progress HUD, while
 * the static instance and isDownloading let VersionCheck and later start commands see a run in
 * progress.
 */
package com.app.libversioncheck;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ApkVerionCheckAndInstall extends Service 
{

	private DownloadManager downloadManager;
	/**
	 * Id returned by enqueue, or 0 before any download is enqueued; checkPercentage queries by it
	 * and CompleteReceiver matches broadcasts against it.
	 */
	private long downloadId = 0;
	/**
	 * Set to appName + "_apk", so a label "Notes" gives the folder "Notes_apk" under the external
	 * storage root; the cache file and the final file both live there.
	 */
	public String DOWNLOAD_FOLDER_NAME;
	private String DOWNLOAD_FILE_NAME = "";
	/**
	 * Set in onCreate and cleared by the first worker thread, so only the first start command
	 * after the service is created does any work; a later start runs a thread that exits at once.
	 */
	boolean isFromCreate = false;
	/**
	 * Set on the worker thread when work begins and cleared only in onDestroy; while it is true,
	 * further starts only show the toast, and VersionCheck.CheckVersion does not start the
	 * service.
	 */
	public boolean isDownloading = false;
	/**
	 * Live instance, set in onCreate and cleared in onDestroy; VersionCheck reads isDownloading
	 * through it.
	 */
	public static ApkVerionCheckAndInstall apkVerionCheckService;

	/**
	 * These flags are on only when equal to "1"; any other value, including null, means off.
	 * needToForceUpdate is filled from the server reply in parseData.
	 */
	private String needToDisplayDownload = "0";
	private String needToDisplayInstallDialog = "0";
	private String needToForceUpdate = "0";
	private String APK_URL = "";
	String appName;
	
	
	@Override
	public void onCreate() 
	{
		isFromCreate = true;
		isDownloading = false;
		apkVerionCheckService = this;
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	/**
	 * Android constructs the service on the main thread, so this Handler and the others below post
	 * their runnables to the main looper, where toasts and dialogs must run.
	 */
	Handler handleToastMsg = new Handler();
	Runnable runToastMsg = new Runnable() 
	{

		@Override
		public void run() 
		{
			Toast.makeText(ApkVerionCheckAndInstall.this, "Application downloading. Please wait...", Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) 
	{
		// A run is already active, so the user is told to wait and no second check is started.
		if ( isDownloading )
		{
			handleToastMsg.post(runToastMsg);
			
			return super.onStartCommand(intent, flags, startId);
		}
		
		// The network request and the file checks run off the main thread; UI work is posted back
		// through handle.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try 
				{
					if (isFromCreate) 
					{
						isDownloading = true;
						isFromCreate = false;
						
						// These keys must match the extras put by VersionCheck.CheckVersion,
						// including the spellings "pckageName" and "NeedToDisplayDownload".
						Bundle b = intent.getExtras();
						if ( b != null )
						{
							String version = b.getString("version");
							String pckageName = b.getString("pckageName");
							appName = b.getString("appName");
							needToDisplayDownload = b.getString("NeedToDisplayDownload");
							needToDisplayInstallDialog = b.getString("needToDisplayInstallDialog");
							
							DOWNLOAD_FOLDER_NAME = appName + "_apk";
							
							// getUpdatedAPKUrl gives null when the request fails or the server
							// does not report success; TextUtils.isEmpty treats null as empty, so
							// the service stops.
							APK_URL = getUpdatedAPKUrl(version, pckageName);
							if ( TextUtils.isEmpty(APK_URL) )
								stopSelf();
							else
							{
								// For a URL whose path ends in /files/app-2.apk, the name is
								// "app-2.apk"; a URL ending in '/' gives "", which stops the
								// service below.
								DOWNLOAD_FILE_NAME = getFileNameFromURL(APK_URL);
								// Same location that startDownload passes to DownloadManager and
								// that CompleteReceiver renames into, so a finished earlier
								// download is found here.
								String path = new StringBuilder( Environment.getExternalStorageDirectory().getAbsolutePath())
												.append(File.separator)
												.append(	DOWNLOAD_FOLDER_NAME)
												.append(File.separator)
												.append(DOWNLOAD_FILE_NAME)
												.toString();
								
								if ( TextUtils.isEmpty(DOWNLOAD_FILE_NAME))
									stopSelf();
								else
								{
									File file = new File(path);
									// Only this app's own package is offered; the installer then checks its signature.
									PackageInfo archive = file.exists() ? getPackageManager().getPackageArchiveInfo(path, 0) : null;
									// getPackageArchiveInfo returns null for a partial or
									// unreadable file, so such a file is downloaded again rather
									// than offered.
									if ( archive != null && pckageName.equals(archive.packageName) )
									{
										//File already downloaded. just we need to display dialog for installation.
										handle.post(runApk);
									}
									else
									{
										// The receiver is registered before the download is
										// enqueued so its completion broadcast cannot arrive
										// unheard; it is kept in a field so onDestroy can
										// unregister it.
										downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
										completeReceiver = new CompleteReceiver();
										registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
										
										startDownload();
									}
								}
							}
						}
						else
						{
							// nothing to do here..
							stopSelf();
						}
					}
				}
				catch (Exception e) 
				{
					// Any failure during lookup, parsing or setup ends the service; onDestroy then
					// clears isDownloading.
					e.printStackTrace();
					stopSelf();
				}			
			}
		});
		
		thread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the text after the last '/', or the whole string when there is no '/' (lastIndexOf
	 * gives -1, plus 1 is 0); a null URL throws inside the try and gives null.
	 */
	private String getFileNameFromURL(String url) 
	{
		String fullFileName = null;
		try 
		{
			fullFileName = url.substring(url.lastIndexOf('/') + 1);
		} catch (Exception e) {
			// could not detect filename
		}
		return fullFileName;
	}
	
	private CompleteReceiver completeReceiver;
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Clearing the static instance and isDownloading lets VersionCheck start a new check. The
		// receiver is unregistered only when one was created, which happens only on the download
		// branch.
		alertDialog = null;

		isDownloading = false;
		apkVerionCheckService = null;
		
		if(completeReceiver!=null)
			unregisterReceiver(completeReceiver);
	}



	AlertDialog alertDialog;

	Handler handle = new Handler();
	/**
	 * Shows one non-cancelable dialog, and only when the install dialog flag is "1"; otherwise the
	 * service just stops, and the downloaded APK stays on disk for the reuse check on the next
	 * run.
	 */
	Runnable runApk = new Runnable() {

		@Override
		public void run() 
		{
			
			if ( !TextUtils.isEmpty(needToDisplayInstallDialog )  &&  needToDisplayInstallDialog.equals("1")  &&  alertDialog == null ) 
			{
				alertDialog = new AlertDialog.Builder(ApkVerionCheckAndInstall.this).create();    
				// A service has no activity window to attach to, so the dialog uses a system alert
				// window type.
				alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);    
				alertDialog.setCancelable(false);
				alertDialog.setMessage("New version of '" + appName + "' is available to install.\nClick to install");
				
				alertDialog.setButton("Install", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Rebuilt from the same fields as the path the worker thread checked,
						// which after the rename names the final APK.
						String fileName = new StringBuilder( Environment.getExternalStorageDirectory().getAbsolutePath())
											.append(File.separator)
											.append(	DOWNLOAD_FOLDER_NAME)
											.append(File.separator)
											.append(DOWNLOAD_FILE_NAME)
											.toString();
							Log.e("download  completed", "CompleteReceiver : APK FilePath:" + fileName);
							
						File file = new File(fileName);
						// ACTION_VIEW with the package-archive MIME type hands the file to the
						// system installer; FLAG_ACTIVITY_NEW_TASK is needed because the call
						// comes from a Service context.
						Intent intentApk = new Intent(Intent.ACTION_VIEW);
						intentApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentApk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						ApkVerionCheckAndInstall.this.startActivity(intentApk);
						
						dialog.dismiss();
						// Both buttons stop the service, which runs onDestroy and resets the
						// shared state.
						stopSelf();
					}
				});
				
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() 
		          {
		              public void onClick(DialogInterface dialog, int which)
		              {
		                  dialog.dismiss();
		                  stopSelf();
		              }
		          });
				
				alertDialog.show();
			}
			else 
				stopSelf();
		}
	};

	private void startDownload() {

		// getExternalStoragePublicDirectory(name) is the external storage root plus that name, the
		// same folder used by the paths built elsewhere.
		File direct = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);

		if (!direct.exists() || !direct.isDirectory()) {
			direct.mkdirs();
		}

		// Downloading to name + "_cache" keeps a half-written file away from the final path that
		// the reuse check reads; CompleteReceiver renames it when the download completes.
		String cacheFileName = DOWNLOAD_FILE_NAME + "_cache";
		DownloadManager.Request r = new DownloadManager.Request(Uri.parse(APK_URL));
		r.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, cacheFileName);
			
		if (  !TextUtils.isEmpty(needToDisplayDownload) &&  needToDisplayDownload.equals("1") )
			r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		else
			r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		
		r.setMimeType("application/cn.trinea.download.file");
		downloadId = downloadManager.enqueue(r);
	
		// Progress polling starts only for a forced update, and only while an activity is still
		// attached and not finishing, since the HUD needs that activity.
		if (  !TextUtils.isEmpty(needToForceUpdate) &&  needToForceUpdate.equals("1") )
		{
			if ( VersionCheck.act != null && !VersionCheck.act.isFinishing() )
				handlerPercentage.post(runPercentage);
		}
		
		
	}

	Handler handlerPercentage = new Handler();
	Runnable runPercentage = new Runnable() {

		@Override
		public void run() 
		{
			checkPercentage();
		}
	};
	
	
public void checkPercentage()
{
	// Reads the row for downloadId and turns bytes into a percentage, e.g. 3,000,000 of 12,000,000
	// bytes gives 25. The total is -1 until the size is known, and then the HUD is neither created
	// nor updated.
	DownloadManager.Query q = new DownloadManager.Query();
    q.setFilterById(downloadId);
    Cursor c=downloadManager.query(q);
    
    if (c.moveToFirst())
    {
    	int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

        long size = c.getInt(sizeIndex);
        long downloaded = c.getInt(downloadedIndex);
        
        if (size != -1)
        {
        	int progress = (int) ((downloaded * 100.0) / size);
        	Log.i("Download Percentage", "Download Percentage:" + progress);
        	// The HUD is created on the first poll with a known size and again after stopLoader
        	// has cleared it.
        	if ( VersionCheck.hud == null )
        		VersionCheck.startLoader(getApplicationContext());
        	VersionCheck.updateLoaderPercentage(progress);
        }

    	// Polling repeats every 1000 ms; on a completed download it is ended by CompleteReceiver,
    	// which removes the pending callback.
    	int status = 	c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
       
       // keep polling until the download is paused or has failed
       if ( status != DownloadManager.STATUS_PAUSED && status != DownloadManager.STATUS_FAILED )
        	handlerPercentage.postDelayed(runPercentage, 1000);
       else
       {
        	handlerPercentage.removeCallbacks(runPercentage);
        	// Stops the HUD and shows an error toast on the attached activity.
        	VersionCheck.displayErrorMsg();
       }
    }
    c.close();
}
	
	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// DOWNLOAD_COMPLETE is sent for every download in the system; -1 is the default when
			// the extra is absent. A broadcast for any other id also stops this service.
			long refid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadId == refid) 
			{
				Log.e("download  completed", "CompleteReceiver : YES");
				
				File direct = new File( new StringBuilder( Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator)
					.append(DOWNLOAD_FOLDER_NAME).toString() );
				
				File downloadfile = new File(direct, DOWNLOAD_FILE_NAME + "_cache");
				if (downloadfile.exists()) 
				{
					File newfile = new File(direct, DOWNLOAD_FILE_NAME);

					// The rename result is only logged; runApk is posted either way.
					boolean isRenamed = downloadfile.renameTo(newfile);
					Log.e("download  completed", "CompleteReceiver : APK FilePath:" + isRenamed);

					handle.post(runApk);
				}
				else
					stopSelf();
			} 
			else 
				stopSelf();
			
			// Runs on every broadcast received, so polling and the HUD end whichever branch was
			// taken.
			handlerPercentage.removeCallbacks(runPercentage);
			VersionCheck.stopLoader();
		}

	}
	
    /**
     * Returns the server's apk_link when it reports success, else null.
     */
    private String getUpdatedAPKUrl(String version, String packageName)
    {
    	String apkLink = null;
    	
    	String ApiLink = getString(R.string.API_LINK);
		String response=doHttpPost(ApiLink,version,packageName);
		ApkDetails apk=parseData(response);
		if(apk.success)
		{
			apkLink = apk.apk_link;
		}
		
		return apkLink;
    }
    
    /**
     * POSTs package_name and apk_version as form fields with 60-second connect and read timeouts.
     * It returns the response body, or null on any exception, and the finally block shuts the
     * client's connections down on both paths.
     */
    public static String doHttpPost(String fsPostURL,String version,String packageName)
    {
		HttpPost loHttpPost;
		DefaultHttpClient loHttpClient;
		HttpResponse loResponse;
		List<NameValuePair> foNameValuePairs = new ArrayList<NameValuePair>();
		foNameValuePairs.add(new BasicNameValuePair("package_name",packageName));
		foNameValuePairs.add(new BasicNameValuePair("apk_version",version));
		
		/*
		 * Set the Connection Timeout and Socket Timeout values here
		 */
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		loHttpClient = new DefaultHttpClient();
		loHttpPost = new HttpPost(fsPostURL);
		loHttpPost.setParams(httpParameters);
		
		String lsResponse = null;
		try {
			loHttpPost.setEntity(new UrlEncodedFormEntity(foNameValuePairs));
			loResponse=loHttpClient.execute(loHttpPost);
			InputStream lsResponseStream = loResponse.getEntity().getContent();
			lsResponse = getString(lsResponseStream);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			loHttpClient.getConnectionManager().shutdown();
		}
		return lsResponse;
	}
	/**
	 * Reads the stream in 2048-character chunks until read returns -1, decoding with the platform
	 * default charset.
	 */
	public static String getString(InputStream foInStream) throws IOException
	{
		BufferedReader loBr = new BufferedReader(new InputStreamReader(foInStream));
		StringBuffer loSb = new StringBuffer();
		int charsRead = 0;
		char[] temp = new char[2048];

		while ((charsRead = loBr.read(temp)) > 0)
		{
			loSb.append(temp, 0, charsRead);
		}
		Log.i("Response:", "Response:" + loSb.toString());
		return loSb.toString();
	}

	  class ApkDetails 
	    {
	    	public String apk_id,apk_name,apk_package;
	    	public String apk_version,apk_link,apk_last_update,apk_forceupdate;
	    	public boolean success=false;
	    }
	    
	/**
	 * success is true only when the "success" string equals "true", ignoring case. A null or
	 * malformed reply throws inside the try and leaves success false. If a later key is missing,
	 * success stays true with the remaining fields null, so getUpdatedAPKUrl can still return
	 * null.
	 */
	private ApkDetails parseData(String response)
	{
		ApkDetails apk=new ApkDetails();
		apk.success=false;
		try
		{
			JSONObject jsonObj=new JSONObject(response);
			apk.success=Boolean.parseBoolean(jsonObj.getString("success"));
			if(apk.success)
			{
				apk.apk_id=jsonObj.getString("apk_id");
				apk.apk_name=jsonObj.getString("apk_name");
				apk.apk_package=jsonObj.getString("apk_package");
				apk.apk_version=jsonObj.getString("apk_version");
				apk.apk_link=jsonObj.getString("apk_link");
				apk.apk_last_update=jsonObj.getString("apk_last_update");
				
				if ( jsonObj.has("apk_forceupdate") )
					apk.apk_forceupdate = jsonObj.getString("apk_forceupdate");
				else
					apk.apk_forceupdate = "0";
				
				// Stored on the service, not only in the result, because startDownload reads it
				// later to decide on progress polling.
				this.needToForceUpdate = apk.apk_forceupdate;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return apk;	
	}
}
