/*
 * Downloads a file over HTTP on a worker thread into a folder on external storage, and reports
 * progress, completion and failure to a listener. download first checks free space, then a new
 * thread sends a GET, stores the reported content length in shared preferences and passes the
 * response stream to savefile, which writes it under the last path segment of the URL. The
 * listener must be set with setUpdateDownloadListener before download, because failure paths call
 * it directly. Apart from the early low-space failure, every callback runs on the worker thread,
 * not the caller's.
 */
package com.pelveno.rp.updateversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.pelveno.rp.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateDownload
{
	/**
	 * Used both as the preferences file name and as the key under which the last content length is
	 * stored.
	 */
	public static final String PATHS = "path";
	private String url = null;
	private Context mContext = null;
	private UpdateDowloadListener mUpdateDowloadListener = null;
	/**
	 * Set in the constructor to the "earyhint" folder under the external storage root; savefile
	 * writes every download there.
	 */
	public  String  filepath="";
	
	SharedPreferences sh=null;

	public UpdateDownload(Context context)
	{
		mContext = context;
		filepath=Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/earyhint/";
		Debug.d("TAGGG", "安装历经="+filepath);
		sh=context.getSharedPreferences(PATHS,Context.MODE_PRIVATE);
		
	}

	/**
	 * The url is kept in the field because savefile derives the file name from it. Each call
	 * starts a new thread and returns at once.
	 */
	public void download(String url)
	{

		this.url = url;
		// Below 50 MB free, the call fails on the caller's thread with code "11111" and no request
		// is made.
		if (getSDFreeSize() < 50) {
			mUpdateDowloadListener.downloadFail("11111");
		} else {
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{

					AndroidHttpClient httpClient = AndroidHttpClient
							.newInstance("Android");
					HttpParams params = httpClient.getParams();
					// Connection timeout is 3 seconds; the socket buffer size is also given as
					// 3000 bytes.
					HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
					HttpConnectionParams.setSocketBufferSize(params, 3 * 1000);
					HttpGet httpGet = null;
					try
					{
						httpGet = new HttpGet(url);
						HttpResponse res = httpClient.execute(httpGet);
						int stateCode = res.getStatusLine().getStatusCode();
						// Only status 200 saves data; any other status fails with the code
						// appended, e.g. 404 gives "下载时404".
						if (stateCode == HttpStatus.SC_OK)
						{
							HttpEntity he = res.getEntity();
							InputStream is = null;
							if (he != null)
							{
								//获取Content的服务器内容
								 is = he.getContent();
									Log.d("coco", "getContentLength  ==" + he.getContentLength());
									// HttpEntity reports a negative length when the server sends
									// none, and that value is stored and passed on unchanged.
									sh.edit().putLong(PATHS, he.getContentLength()).commit();
								savefile(is, he.getContentLength());
							}
							else
							{
								mUpdateDowloadListener.downloadFail("5");
							}
						}
						else
						{
							Log.d("coco",
									"func [loadImage] stateCode=" + stateCode);
							mUpdateDowloadListener.downloadFail("下载时"
									+ stateCode);
						}
					}
					catch (ClientProtocolException e)
					{
						// Failure codes here are "3" for protocol errors and "4" for I/O errors; a
						// missing entity gives "5".
						httpGet.abort();
						e.printStackTrace();
						mUpdateDowloadListener.downloadFail("3");
					}
					catch (IOException e)
					{
						httpGet.abort();
						e.printStackTrace();
						mUpdateDowloadListener.downloadFail("4");
					}
					finally
					{
						// The client is closed only after savefile has returned, so the stream is
						// fully read first.
						if (httpClient != null)
						{
							httpClient.close();
						}
					}

				}
			});
			t.start();
		}
	}

	public void savefile(InputStream is, long ContentLength)
	{
		FileOutputStream fos = null;
		File filename;
		
		String name = url.substring(url.lastIndexOf("/") + 1, url.length());
		File file = new File(filepath);
		if (!file.exists())
		{
			// mkdir creates only this one folder, whose parent is the external storage root.
			file.mkdir();
		}
		filename = new File(filepath, name);
		if (filename.exists())
		{
			filename.delete();
		}
		
		int curLength = 0;
		
		try
		{
			fos = new FileOutputStream(filename);
			int len = 0;
			byte[] data=new byte[1024];
			while((len=is.read(data))!=-1)
			{
				fos.write(data,0,len);
				curLength+=len;
				if(mUpdateDowloadListener!=null)
				{
					mUpdateDowloadListener.downloading(curLength);
				}
			}

			if (mUpdateDowloadListener != null)
			{
				Debug.d("TAGGG", "下载长度="+filename.length()+"---预计长度="+ContentLength);
				// contentLength is the length from the response header; it is compared with the
				// written size only in the log.
				mUpdateDowloadListener.downloadFinish(
						filename.getAbsolutePath(), url,ContentLength);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// "2" means the output file could not be opened; "1" means a read or write failed
			// mid-copy.
			mUpdateDowloadListener.downloadFail("2");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mUpdateDowloadListener.downloadFail("1");
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}

				// The input stream is closed here as well, so callers must not reuse it.
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Free space in whole MB: available blocks times block size, divided twice by 1024 with
	 * integer flooring; e.g. 20000 blocks of 4096 bytes is 81,920,000 bytes, giving 78.
	 */
	public static long getSDFreeSize()
	{
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取空闲数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB

	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount returns false.
	 */
	public static boolean existSDCard()
	{
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setUpdateDownloadListener(UpdateDowloadListener listener)
	{
		mUpdateDowloadListener = listener;
	}

	public static interface UpdateDowloadListener
	{

		/**
		 * @Description:下载进度
		 */
		public void downloading(int percent);

		/**
		 * @Description:下载完成
		 */
		public void downloadFinish(String path,String url, long contentLength);

		/**
		 * @Description:下载失败
		 */
		public void downloadFail(String exception);
	}

}
