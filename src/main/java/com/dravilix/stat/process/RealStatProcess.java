/*
 * Stores statistics records in a local database through StatDao and uploads them: reports read
 * them back by send type in batches, join them into a JSON array, optionally AES-encrypt it and
 * POST it to the server URL. The public entry points differ mainly in which send types they
 * report. scheduleReport merges requests into one pending set drained by a single loop, and the
 * synchronized reportBySendType does the network work and retry sleeps on the calling thread. Sent
 * batches are deleted, or marked Forbidden when deletion cannot be confirmed.
 */
package com.dravilix.stat.process;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectionResultException;
import com.dravilix.base.utils.http.WebUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.stat.NetworkSendRule;
import com.dravilix.stat.SendStrategy;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatRecord;
import com.dravilix.stat.StatSender;
import com.dravilix.stat.db.StatDao;
import com.dravilix.stat.util.StatStringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RealStatProcess implements StatSender {
    private final static String LOG_TAG = "RealStatProcess";
    private final static int MAX_RETRY_COUNT = 3;
    private final static int RETRY_DELAY_MS = 5 * 1000;
    private final static int BATCH_SIZE = 30;	// 每次查询并发送的记录数


    
    private String aesKey = null;
    private Context context;
    private SendType defaultSendType = SendType.When_Start;
    private String serverUrl;
    private StatDao statDao;
    
    private volatile boolean isReporting = false;
    /**
     * Copy-on-write set, so the drain loop can remove entries while iterating and other callers
     * can add to it meanwhile.
     */
    private Set<SendType> pendingTypes;

    public RealStatProcess(Context context,String serverUrl,String aesKey) {
        this.context = context.getApplicationContext();
        // An empty or null URL falls back to a built-in default endpoint.
        this.serverUrl = TextUtils.isEmpty(serverUrl) ? "https://log.example/stat/?" : serverUrl;
        this.aesKey = aesKey;
        statDao = new StatDao(this.context);
    }

    @Override
    public void saveRecord(StatRecord record) {
        statDao.insertStatRecord(record);
        
        boolean canSendNow = SendType.Immediately.equals(record.getSendType()) ||
                (SendType.Normal.equals(record.getSendType()) && SendStrategy.Immediately.equals(defaultSendType));
        Log.i(LOG_TAG, "onEvent >>> canSendNow=" + canSendNow);
		// Only records that qualify for immediate upload trigger a report; the rest wait in the
		// database for a later flush, clearRecords or sendByType call.
		if (canSendNow) {
			scheduleReport(record.getSendType());
		}
        
    }
    
    @Override
    public void flush() {
        Log.i(LOG_TAG, "onAppEnd");
        // At app end, Immediately and When_Quit records are sent, and Normal ones only if the
        // default type is When_Quit; with defaultSendType at When_Start, Normal records are sent
        // by clearRecords instead.
        scheduleReport(SendType.Immediately);
        scheduleReport(SendType.When_Quit);
        reportNormalIfMatch(SendType.When_Quit);
    }
    
    @Override
    public void clearRecords() {
        Log.i(LOG_TAG, "onAppStart");
        try {
            // Forbidden rows are batches that were sent but whose deletion was not confirmed;
            // dropping them here stops them building up, and a failure is only printed so the
            // start reports still run.
            statDao.deleteStatRecordBySendType(SendType.Forbidden);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        scheduleReport(SendType.When_Quit);
        scheduleReport(SendType.Immediately);
        scheduleReport(SendType.When_Start);
        
        reportNormalIfMatch(SendType.When_Start);
    }

    
    @Override
    public void sendByType(SendType sendType) {
        if (sendType != null) {
            Log.i(LOG_TAG, "reportStatData");
            // Bypasses the pending set and goes straight to the synchronized report, so it waits
            // for any report already holding the lock.
            reportBySendType(sendType);
            reportNormalIfMatch(sendType);
        }
    }

    private void reportNormalIfMatch(SendType sendType) {
        if (SendType.Normal.equals(sendType) || (defaultSendType != null && defaultSendType.equals(sendType))) {
            reportBySendType(SendType.Normal);
        }
    }
    
    private boolean scheduleReport(SendType sendType) {
		if (pendingTypes == null) {
			pendingTypes = new CopyOnWriteArraySet<SendType>();
		}

		if (!pendingTypes.contains(sendType)) {
			pendingTypes.add(sendType);
		} else {
			return true;
		}

		// Only the first caller drains the set; the outer while repeats because types added during
		// a pass are missing from the snapshot the for loop iterates.
		if (!isReporting) {
			isReporting = true;

			Log.i(LOG_TAG, "Start report all types:" + pendingTypes);
			// 上报过程中可能有新的类型加入，直到全部处理完
			while (!pendingTypes.isEmpty()) {
				for (SendType type : pendingTypes) {
					reportBySendType(type);
					pendingTypes.remove(type);
				}
			}
			isReporting = false;
		}
		return true;
	}

    
    /**
     * Returns false only when there is no network; every other exit, including giving up after
     * retries, returns true.
     */
    private synchronized boolean reportBySendType(SendType sendType) {
        boolean result = false;
        boolean deleteRecords = false;
        
        if (NetworkUtils.isNetworkAvailable(context)) {
            Log.i(LOG_TAG, "reportStatsBySendType>>>" + sendType);
            List<StatRecord> records;
            List<StatRecord> archives;
            int retryCount = 0;
            while(true) {
            	// Reads batches of at most BATCH_SIZE records, limited to the network types
            	// allowed on the current connection, until a query comes back empty; each deleted
            	// batch shrinks the next result, so the loop moves forward.
            	records = statDao.queryStatRecords(sendType, BATCH_SIZE, getNetworkTypes());
				if (records == null || records.size() == 0) {
					break;
				}
            	if (sendRecords(records)) {
            		try {
                	    deleteRecords = statDao.deleteStatRecordList(records);
    					Log.v(LOG_TAG, "reportStatsBySendType>>> 发送成功，删除本地记录数据 " + deleteRecords);
    					// Deletion is checked only by looking up the first record's content; if
    					// that record is still present, the whole batch counts as not deleted.
    					StatRecord checkStat = records.get(0);
    					if (deleteRecords && statDao.queryStatRecordByContent(checkStat.getContent()) != null) {
    						Log.e(LOG_TAG, "reportStatsBySendType>>>删除的记录数据依然存在，表示删除失败.");
    						deleteRecords = false;
    					}

    					retryCount = 0;
    					// Undeleted batches are relabelled Forbidden, so later queries by their
    					// original type skip them and they are not uploaded twice; the report then
    					// stops.
    					if (!deleteRecords) {
    						archives = records;
    						for (StatRecord record : archives) {
    							record.setSendType(SendType.Forbidden);
    							statDao.updateStatRecordByContent(record);
    						}
    						return true;
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					return true;
    				}
            	} else {
            		retryCount++;

    				// retryCount resets after each successful batch, so a failing batch gets three
    				// attempts with two 5 s waits: fail, wait, fail, wait, fail ends the report.
    				if (retryCount >= MAX_RETRY_COUNT) {
    					Log.v(LOG_TAG, "reportStatsBySendType>>> 发送失败多次，不再进行统计发送");
    					return true;
    				}

    				Log.v(LOG_TAG, "reportStatsBySendType>>> 发送失败, 再次尝试, retryCount:" + retryCount);

    				try {
    					Thread.sleep(RETRY_DELAY_MS);
    				} catch (Exception e) {
    					Log.e(LOG_TAG, "reportStatsBySendType>>>e=" + e.toString());
    				}
            	}
            }
            Log.v(LOG_TAG, "reportStatsBySendType>>> 无数据发送");
            result = true;
        } else {
            Log.i(LOG_TAG, "NetworkAvailable false.");
        }
        return result;
    }

    public int[] getNetworkTypes() {
        return NetworkSendRule.getSendNetworkTypes(NetworkUtils.getNetworkType(context));
    }

    private boolean sendRecords(List<StatRecord> allRecords) {
        boolean result = false;
        if (allRecords != null && !allRecords.isEmpty()) {
            try {
                String records = StatStringUtil.recordsToJson(allRecords);
                result = sendToServer(records);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    private boolean sendToServer(String sendData) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");
        try {
            Log.v(LOG_TAG, "sendStatDataToServer>>>sendData=" + sendData);
            if (aesKey != null) {
                sendData = EncryptUtils.encrypt(sendData, aesKey);
                Log.v(LOG_TAG, "sendStatDataToServer>>>encrypted sendData=" + sendData);
            }
            WebUtils.doPostConnect(serverUrl, sendData, null, headerMap, -1);
            return true;
        } catch (HttpConnectionResultException e) {
            Log.w(LOG_TAG, "sendStatParam Http ErrorCode:" + e.getErrorCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
