/*
 * Keeps named timers in a static map: startBenchmark stamps a start time for a tag, endBenchmark
 * adds the elapsed milliseconds and bumps the count, getPerf returns the average and logPerf
 * prints one tag or all of them. Every map access takes the lock on mItem, and the global switch
 * makes each public method return early when off.
 */
package com.pririvex.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import xiaoying.utils.LogUtils;

public final class PerfBenchmark {
	/**
	 * On by default; turning it off makes getPerf return 0 and the other methods do nothing.
	 */
	private static boolean m_bEnablePerf = true;
	private static final String TAG = "PerfBenchmark";
	private static final String LOG_PERF_FILE = "perf.txt";
	private static String mStrLogPath = null;
	
	private static class BenchmarkParameter {
		public long lCount = 0;
		public long lTimeConsumpation = 0;
		
		public long lBenchmarkStart = 0;
		
		public BenchmarkParameter() {
			if (m_bEnablePerf) {
				lCount = 0;
				lTimeConsumpation = 0;
				
				lBenchmarkStart = 0;
			}
		}
	}
	
	/**
	 * Maps each tag to its running totals; guarded by synchronizing on the map itself.
	 */
	private static HashMap<String, BenchmarkParameter> mItem = new HashMap<String, BenchmarkParameter>(3, 3f);
	
	public static void setLogPath(String strPath) {
		mStrLogPath = strPath;
	}
	
	public static void enableBenchmark(boolean bEnable) {
		m_bEnablePerf = bEnable;
	}
	
	/**
	 * A second start before an end overwrites the stamp, so only the latest interval is counted.
	 */
	public static void startBenchmark(String strTAG) {
		
		if (m_bEnablePerf != true) return;
		
		if (strTAG == null) return;
		
		synchronized (PerfBenchmark.mItem) {
			BenchmarkParameter param = mItem.get(strTAG);
			
			if (param == null) {
				param = new BenchmarkParameter();
				
				param.lBenchmarkStart = System.currentTimeMillis();
				mItem.put(strTAG, param);
			} else {
				param.lBenchmarkStart = System.currentTimeMillis();
			}
		}
	}
	
	public static void endBenchmark(String strTAG) {
		if (m_bEnablePerf != true) return; 
		
		// The end time is taken before the lock so time spent waiting for it is not added.
		long lEndTime = System.currentTimeMillis();
		
		BenchmarkParameter param = null;
		
		// The lookup and the counter updates run under the lock that startBenchmark takes.
		synchronized (PerfBenchmark.mItem) {
			param = mItem.get(strTAG);
			
			if (param == null) return;
			
			// A zero start means no open interval, so an end without a start, or a repeated end,
			// is ignored.
			if (param.lBenchmarkStart == 0) return;
			
			param.lCount++;
			// A start at 1000 and an end at 1250 add 250 ms.
			param.lTimeConsumpation += (lEndTime - param.lBenchmarkStart);
			
			param.lBenchmarkStart = 0;
		}
	}
	
	public static float getPerf(String strTAG) {
		if (m_bEnablePerf != true) return 0;
		
		if (strTAG == null) return 0;
		
		float fAVGPerf = 0;
		
		BenchmarkParameter param = null;
		
		synchronized (PerfBenchmark.mItem) {
			param = mItem.get(strTAG);
		}
		
		if (param == null) return 0f;
		
		// Three runs totalling 750 ms give 250.0; a tag with no finished runs gives 0.
		if (param.lCount != 0) {
			fAVGPerf = 1.0f * param.lTimeConsumpation / param.lCount;
		}
		
		return fAVGPerf;
	}
	
	public static void logPerf(String strTAG) {
		if (m_bEnablePerf != true) return;
		
		BenchmarkParameter param = null;
		
		File file = null;
		FileOutputStream out = null;
		
		// The file is opened only for the all-tags case; the path is joined without a separator,
		// so "/data/logs/" gives "/data/logs/perf.txt", and any old content is truncated.
		if (mStrLogPath != null && strTAG == null) {
			String strFileName = mStrLogPath + LOG_PERF_FILE;
			file = new File(strFileName);
			try {
				file.createNewFile();
				
				out = new FileOutputStream(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String strLog = null;
		
		synchronized (PerfBenchmark.mItem) {
			if (strTAG == null && mItem.size() > 0) {
				
				Iterator<Map.Entry<String, BenchmarkParameter>> it = mItem.entrySet().iterator();
				while(it.hasNext()) {
					 Map.Entry<String, BenchmarkParameter> entry = it.next();
					 strTAG = entry.getKey();
					 
					 param = entry.getValue();
					 // Tags with no finished runs are skipped, and a failed write stops the loop.
					 if (param.lCount != 0) {
						strLog = String.format("Tag[%s], count=%d, time cost:%d, average=%f ms\r\n", strTAG, 
								 param.lCount, param.lTimeConsumpation,
								 1.0f * param.lTimeConsumpation / param.lCount);
						LogUtils.d(TAG, strLog);
						
						if (out != null) {
							try {
								out.write(strLog.getBytes());
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						}
						
						strLog = null;
					 }
				}
			} else if (strTAG != null) {
				param = mItem.get(strTAG);
				if (param != null && param.lCount != 0) {
					strLog = String.format("Tag[%s], count=%d, time cost:%d, average=%f ms\r\n", strTAG, 
							 param.lCount, param.lTimeConsumpation,
							 1.0f * param.lTimeConsumpation / param.lCount);
					LogUtils.d(TAG, strLog);
					
					if (out != null) {
						try {
							out.write(strLog.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					strLog = null;				
				}
			}
		}
		
		if (out != null) {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		file = null;
	}
	
	public static void release() {
		if (m_bEnablePerf != true) return;
		
		synchronized (PerfBenchmark.mItem) {
			mItem.clear();
		}
	}
	
	/**
	 * Drops one tag's totals; a later start begins counting again from zero.
	 */
	public static void release(String strTAG) {
		if (m_bEnablePerf != true) return;
		
		if (strTAG == null) return;
		
		synchronized (PerfBenchmark.mItem) {
			if (mItem.containsKey(strTAG)) {
				mItem.remove(strTAG);
			}
		}
	}
}
