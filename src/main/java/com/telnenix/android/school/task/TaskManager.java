/*
 * Turns app calls into asynchronous server requests and sends each outcome to every registered
 * listener through one shared callback. Nearly every public request method builds a Bundle of
 * parameters with RequestUtils and wraps a task type in an anonymous subclass. It starts that
 * subclass through executeTask, which also hands the task to a RequestManager so stopTask and
 * stopAll can reach it later. When the task finishes, its onSucceed or onFailed calls updateResult
 * with an integer type code fixed per method. That result object, or a RemoteErrorData built from
 * the exception, then fans out to the listener list shared under its own lock.
 */
package com.telnenix.android.school.task;

import android.os.Bundle;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.data.AffirmNoParentResult;
import com.telnenix.android.school.data.AttendanceDetailResult;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.CardRecordResult;
import com.telnenix.android.school.data.ClassTitle;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.data.GetPointResult;
import com.telnenix.android.school.data.ListAffrimInfoResult;
import com.telnenix.android.school.data.ListAlbumResult;
import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.data.ListDiscussResult;
import com.telnenix.android.school.data.ListImageResult;
import com.telnenix.android.school.data.ListPraiseResult;
import com.telnenix.android.school.data.ListSchoolInfoResult;
import com.telnenix.android.school.data.ListSchoolNewResult;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.ListSmsResult;
import com.telnenix.android.school.data.ListTeacherClass;
import com.telnenix.android.school.data.ListVideoResult;
import com.telnenix.android.school.data.LoginResult;
import com.telnenix.android.school.data.OtherAppMsgResult;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.data.SchoolNews;
import com.telnenix.android.school.data.SchoolTableResult;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.data.SubjectResult;
import com.telnenix.android.school.data.SummaryResult;
import com.telnenix.android.school.data.VersionInfo;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.DiskRet;
import com.telnenix.android.school.data.shequ.Resource;
import com.telnenix.android.school.data.shequ.ResourceInfo;
import com.telnenix.android.school.task.clazzwork.GetGroupTask;
import com.telnenix.android.school.task.network.AddAlbumTask;
import com.telnenix.android.school.task.network.AddDiscussCommentTask;
import com.telnenix.android.school.task.network.AddDiscussPraiseTask;
import com.telnenix.android.school.task.network.AddImageCommentTask;
import com.telnenix.android.school.task.network.AddThirdAppVisitTask;
import com.telnenix.android.school.task.network.AffirmHomeWorkTask;
import com.telnenix.android.school.task.network.CancelFavoriteSmsTask;
import com.telnenix.android.school.task.network.CheckUpdateTask;
import com.telnenix.android.school.task.network.DelPhoneTask;
import com.telnenix.android.school.task.network.FavoriteSmsTask;
import com.telnenix.android.school.task.network.GetADUrlTask;
import com.telnenix.android.school.task.network.GetAffrimInfoListTask;
import com.telnenix.android.school.task.network.GetAffrimNoParentListTask;
import com.telnenix.android.school.task.network.GetAlbumImagesTask;
import com.telnenix.android.school.task.network.GetAlbumsTask;
import com.telnenix.android.school.task.network.GetAttendanceTask;
import com.telnenix.android.school.task.network.GetCardRecordTask;
import com.telnenix.android.school.task.network.GetClassTitleTask;
import com.telnenix.android.school.task.network.GetContactTask;
import com.telnenix.android.school.task.network.GetDiscussCommentsTask;
import com.telnenix.android.school.task.network.GetDiscussDetailTask;
import com.telnenix.android.school.task.network.GetDiscussListTask;
import com.telnenix.android.school.task.network.GetDiscussPraisesTask;
import com.telnenix.android.school.task.network.GetImageCommentsTask;
import com.telnenix.android.school.task.network.GetOtherAppMsgTask;
import com.telnenix.android.school.task.network.GetPointTask;
import com.telnenix.android.school.task.network.GetSMSCountTask;
import com.telnenix.android.school.task.network.GetSchoolNewsDetailTask;
import com.telnenix.android.school.task.network.GetSchoolNewsListTask;
import com.telnenix.android.school.task.network.GetSchoolTask;
import com.telnenix.android.school.task.network.GetSchoolTimeTableTask;
import com.telnenix.android.school.task.network.GetSchoolWithClassTask;
import com.telnenix.android.school.task.network.GetSmsTask;
import com.telnenix.android.school.task.network.GetSubjectListTask;
import com.telnenix.android.school.task.network.GetSummaryTask;
import com.telnenix.android.school.task.network.GetTeacherClassTask;
import com.telnenix.android.school.task.network.GetVCodeTask;
import com.telnenix.android.school.task.network.GetVideoListTask;
import com.telnenix.android.school.task.network.LoginTask;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.network.ResetPasswordTask;
import com.telnenix.android.school.task.network.ScoringTipsTask;
import com.telnenix.android.school.task.network.SendSmsTask;
import com.telnenix.android.school.task.network.ShareAppTask;
import com.telnenix.android.school.task.network.UpdatePasswordTask;
import com.telnenix.android.school.task.network.UploadDiscussImageTask;
import com.telnenix.android.school.task.network.UploadPhotoTask;
import com.telnenix.android.school.task.network.UsePointTask;
import com.telnenix.android.school.task.network.WriteDiscussTask;
import com.telnenix.android.school.task.shequ.GetNetworkDiskListTask;
import com.telnenix.android.school.task.shequ.GetResourcesInfoTask;
import com.telnenix.android.school.task.shequ.GetResourcesListTask;
import com.telnenix.android.school.task.shequ.UploadAvatarTask;
import com.telnenix.android.school.utils.SmsCountUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * TaskManager提供接口消除异步接口调用和函数的耦合
 * 
 */
public class TaskManager implements Consts.DATA_TYPE{
	/**
	 * Set by the constructor, so it holds the most recently constructed instance; getInstance
	 * returns null until one has been created, because nothing here creates one lazily.
	 */
	private static TaskManager sInstance;

	/**
	 * Every read and write of this list happens inside synchronized (mListeners), in updateResult,
	 * registerDataListener and unregisterDataListener. Entries are not checked for duplicates, and
	 * insertion order is the order in which listeners are notified.
	 */
	private List<DataUpdateListener> mListeners;
	/**
	 * Each instance owns its own manager, so stopTask and stopAll only reach tasks that were
	 * started through this instance's executeTask.
	 */
	private RequestManager mManager;

	/**
	 * Constructing a second TaskManager points getInstance at the new object. Listeners registered
	 * on the older instance stay there and do not receive results of requests started through the
	 * new one.
	 */
	public TaskManager() {
		sInstance = this;
		mListeners = new LinkedList<DataUpdateListener>();
		mManager = new RequestManager();
	}

	/**
	 * Returns the shared field as is, with no null check. A caller reached before any construction
	 * gets null and must handle it.
	 */
	public static TaskManager getInstance() {
		return sInstance;
	}

	/**
	 * The tasks started below are anonymous subclasses of the named task types. Whether passing,
	 * say, LoginTask.class reaches them therefore depends on how the request manager compares
	 * classes.
	 */
	public <T extends IManageableTask> void stopTask(Class<T> clss) {
		mManager.stopTask(clss);
	}

	/**
	 * Calls onUpdate on each listener in registration order while holding the list lock, so a slow
	 * listener delays registrations from other threads. One type code carries both outcomes, and
	 * every listener receives every code, so listeners must filter on type and read successed to
	 * know whether date is a result or a RemoteErrorData. Calling register or unregister from
	 * inside onUpdate on the same thread re-enters the lock and changes the LinkedList during
	 * iteration, which makes its iterator throw ConcurrentModificationException. An exception
	 * thrown by one listener also skips the listeners after it.
	 */
	public void updateResult(final int type, final BaseData date,
			boolean successed) {
		synchronized (mListeners) {
			Iterator<DataUpdateListener> i = mListeners.iterator();
			while (i.hasNext()) {
				DataUpdateListener listener = i.next();
				listener.onUpdate(type, date, successed);
			}
		}
	}

	/**
	 * Adding the same listener twice makes it receive two onUpdate calls for each result. Each
	 * registration needs its own matching unregisterDataListener call.
	 */
	public void registerDataListener(final DataUpdateListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * LinkedList.remove drops only the first element equal to the listener, and does nothing if
	 * the listener is absent, so an extra unregister call is harmless.
	 */
	public void unregisterDataListener(final DataUpdateListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Delegates entirely to the request manager. Results of tasks that already finished have been
	 * delivered and are not withdrawn.
	 */
	public void stopAll() {
		mManager.stopAll();
	}

	/**
	 * true starts the task with execute() and hands
	 * it to the request manager so it can be stopped later. false runs syncExecute() on the
	 * calling thread and returns the task's outcome. On the true path the return value is always
	 * true, because no result exists yet.
	 */
	private <T extends Object> boolean executeTask(boolean async,
			AbstractAsyncRequestTask<T> task) {
		// Starts as true so the asynchronous branch, which has no outcome yet, returns it
		// unchanged.
		boolean successed = true;
		
		
		if (!async) {
			task.syncExecute();
			// Read only after syncExecute returns, so on this branch the value reflects the
			// finished request.
			successed = task.isSucceed();
		} else {
			task.execute();
			mManager.manageTask(task);
		}

		return successed;
	}

	/* ------------------------------------------------------------ */

	public void login(String userName, String password, long voipId,
			String phoneName, String osVersion, String imei, String key,
			String usertag) {
		// Packs all eight login arguments into one Bundle and reports under code 1. The boolean
		// returned by executeTask is ignored here and in every method below, since the
		// asynchronous path it takes returns true.
		Bundle params = RequestUtils.createLoginParams(userName, password,
				voipId, phoneName, osVersion, imei, key, usertag);

		// The pattern repeated throughout: onFailed wraps the exception in a RemoteErrorData and
		// reports false, and onSucceed passes the typed result and reports true, both under the
		// same code. These callbacks run on whatever thread the task invokes them from, so
		// listeners see results on that thread.
		executeTask(true, new LoginTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(1, data, false);
			}

			protected void onSucceed(LoginResult result) {
				updateResult(1, result, true);
			}
		});
	}

	/**
	 * Takes no arguments; the Bundle comes wholly from RequestUtils. Outcomes arrive under code 2
	 * as ListTeacherClass or RemoteErrorData.
	 */
	public void getTeacherClass() {
		Bundle params = RequestUtils.createGetTeacherClassParams();

		executeTask(true, new GetTeacherClassTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(2, data, false);
			}

			protected void onSucceed(ListTeacherClass result) {
				updateResult(2, result, true);
			}
		});
	}

	/**
	 * The HS box family is the only one that passes smsType and the literal 25 to the generic
	 * createParams; the first load passes 0 and an empty query. Outcomes use code 4.
	 */
	public void getHSInbox(int smsType, String smsBoxId) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, 0, "");

		// One GetSmsTask class serves every box; only the SmsBoxType and the Bundle differ. The
		// distinct type code is therefore the sole way a listener can tell which box a
		// ListSmsResult belongs to.
		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(4, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(4, result, true);
			}
		});
	}

	/**
	 * Same parameters as getHSInbox; only the OUTBOX box type and code 5 differ.
	 */
	public void getHSOutbox(int smsType, String smsBoxId) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(5, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(5, result, true);
			}
		});
	}

	/**
	 * Uses a dedicated builder that takes no smsType and no 25, passing 0 and an empty query for a
	 * first load. Results report under code 6.
	 */
	public void getJSInbox(String smsBoxId) {
		Bundle params = RequestUtils.createJSInboxParams(smsBoxId, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(6, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(6, result, true);
			}
		});
	}

	/**
	 * Mirrors getJSInbox with the OUTBOX type and code 7.
	 */
	public void getJSOutbox(String smsBoxId) {
		Bundle params = RequestUtils.createJSOutboxParams(smsBoxId, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(7, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(7, result, true);
			}
		});
	}

	/**
	 * Dedicated builder again, first-load values 0 and "", INBOX box type, code 15.
	 */
	public void getPAInbox(String smsBoxId) {
		Bundle params = RequestUtils.createPingAnInboxParams(smsBoxId, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(15, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(15, result, true);
			}
		});
	}

	/**
	 * FAVBOX box type with the HS favorites builder; reports under code 8.
	 */
	public void getHSFavbox(String smsBoxId) {
		Bundle params = RequestUtils.createHSFavboxParams(smsBoxId, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(8, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(8, result, true);
			}
		});
	}

	/**
	 * FAVBOX box type with the JS favorites builder; reports under code 9.
	 */
	public void getJSFavbox(String smsBoxId) {
		Bundle params = RequestUtils.createJSFavboxParams(smsBoxId, 0, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(9, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(9, result, true);
			}
		});
	}

	/**
	 * Identical to getHSInbox except that msgId takes the place of 0. For example, getHSInbox
	 * reports under code 4, while getHSInboxMore(type, box, 1234) sends 1234 and reports under
	 * code 16, so a listener can tell a follow-up result from a first load.
	 */
	public void getHSInboxMore(int smsType, String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(16, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(16, result, true);
			}
		});
	}

	/**
	 * Follow-up to getHSOutbox: msgId replaces 0, 25 is unchanged, and code 17 replaces 5.
	 */
	public void getHSOutboxMore(int smsType, String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(17, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(17, result, true);
			}
		});

	}

	/**
	 * Follow-up to getJSInbox: msgId replaces 0, and results report under code 18.
	 */
	public void getJSInboxMore(String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createJSInboxParams(smsBoxId, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(18, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(18, result, true);
			}
		});
	}

	/**
	 * Follow-up to getJSOutbox with msgId in place of 0; reports under code 19.
	 */
	public void getJSOutboxMore(String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createJSOutboxParams(smsBoxId, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(19, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(19, result, true);
			}
		});
	}

	/**
	 * Follow-up to getPAInbox with msgId in place of 0; reports under code 21, not 20, which
	 * belongs to getHSFavboxMore.
	 */
	public void getPAInboxMore(String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createPingAnInboxParams(smsBoxId, msgId,
				"");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(21, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(21, result, true);
			}
		});
	}

	/**
	 * Follow-up to getHSFavbox with msgId in place of 0; reports under code 20.
	 */
	public void getHSFavboxMore(String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createHSFavboxParams(smsBoxId, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(20, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(20, result, true);
			}
		});
	}

	/**
	 * Follow-up to getJSFavbox with msgId in place of 0; reports under code 22.
	 */
	public void getJSFavboxMore(String smsBoxId, long msgId) {
		Bundle params = RequestUtils.createJSFavboxParams(smsBoxId, msgId, "");

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {

			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(22, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(22, result, true);
			}
		});
	}

	/**
	 * Search variant of getHSInbox: the offset stays 0 and query replaces the empty string.
	 * Results arrive under code 23.
	 */
	public void queryHSInbox(int smsType, String smsBoxId, String query) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(23, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(23, result, true);
			}
		});
	}

	/**
	 * Search variant of getHSOutbox; reports under code 24.
	 */
	public void queryHSOutbox(int smsType, String smsBoxId, String query) {
		Bundle params = RequestUtils.createParams(smsType, smsBoxId,
				25, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(24, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(24, result, true);
			}
		});
	}

	/**
	 * Search variant of getJSInbox, with query in place of ""; reports under code 25.
	 */
	public void queryJSInbox(String smsBoxId, String query) {
		Bundle params = RequestUtils.createJSInboxParams(smsBoxId, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(25, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(25, result, true);
			}
		});
	}

	/**
	 * Search variant of getJSOutbox; reports under code 26.
	 */
	public void queryJSOutbox(String smsBoxId, String query) {
		Bundle params = RequestUtils.createJSOutboxParams(smsBoxId, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(26, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(26, result, true);
			}
		});
	}

	/**
	 * Search variant of getPAInbox; reports under code 29, while the two favorites searches below
	 * use 27 and 28.
	 */
	public void queryPAInbox(String smsBoxId, String query) {
		Bundle params = RequestUtils.createPingAnInboxParams(smsBoxId, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(29, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(29, result, true);
			}
		});
	}

	/**
	 * Search variant of getHSFavbox; reports under code 27.
	 */
	public void queryHSFavbox(String smsBoxId, String query) {
		Bundle params = RequestUtils.createHSFavboxParams(smsBoxId, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(27, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(27, result, true);
			}
		});
	}

	/**
	 * Search variant of getJSFavbox; reports under code 28.
	 */
	public void queryJSFavbox(String smsBoxId, String query) {
		Bundle params = RequestUtils.createJSFavboxParams(smsBoxId, 0, query);

		executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(28, data, false);
			}

			protected void onSucceed(ListSmsResult result) {
				updateResult(28, result, true);
			}
		});
	}

	public void sendSms(int smsType, long classId, int replyType,
			String receiver, String sendclasses, long replySmsId,
			String sendTime, String content) {
		// Mapping from arguments to builder fields: classId goes to setSenderId, replyType to
		// setSendMode, receiver to setReceiverIds, sendclasses to setReceivedClassIds and
		// replySmsId to setReplyedSmsId. Keep this mapping in mind when changing the signature.
		RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
		builder.setSmsType(smsType).setSenderId(classId)
				.setSendMode(replyType).setReceiverIds(receiver)
				.setReceivedClassIds(sendclasses).setReplyedSmsId(replySmsId)
				.setSendTime(sendTime).setContent(content);

		executeTask(true, new SendSmsTask(builder.build()) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(10, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(10, result, true);
			}
		});
	}

	/**
	 * Takes a Bundle the caller already built and reports under the same code 10 as the other
	 * overload, so listeners cannot tell which overload produced a result.
	 */
	public void sendSms(Bundle params) {
		executeTask(true, new SendSmsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(10, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(10, result, true);
			}
		});
	}

	public void getSmsContact(int contactType, int fid, long classId) {
		// Looks contacts up by a numeric classId; outcomes arrive under code 11.
		Bundle params = RequestUtils.createGetSmsContactParams(contactType,
				fid, classId);

		executeTask(true, new GetContactTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(11, data, false);
			}

			protected void onSucceed(ListSmsContact result) {
				updateResult(11, result, true);
			}
		});
	}

	public void getSmsContact(int contactType, int fid, String schoolId) {
		// Looks contacts up by a schoolId string through a different builder but reports under the
		// same code 11 as the classId overload.
		Bundle params = RequestUtils.createGetSmsContactSchoolParams(
				contactType, fid, schoolId);

		executeTask(true, new GetContactTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(11, data, false);
			}

			protected void onSucceed(ListSmsContact result) {
				updateResult(11, result, true);
			}
		});
	}

	public void getSmsSchool() {
		// Sends an empty Bundle, so the task supplies all request data itself. Results report
		// under code 61.
		Bundle params = new Bundle();
		executeTask(true, new GetSchoolTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(61, data, false);
			}

			protected void onSucceed(ListSchoolInfoResult result) {
				updateResult(61, result, true);
			}
		});
	}

	public void getSmsSchoolWithClass() {
		// Also sends an empty Bundle and yields the same ListSchoolInfoResult type as
		// getSmsSchool, but under code 63, which is what keeps the two apart for listeners.
		Bundle params = new Bundle();
		executeTask(true, new GetSchoolWithClassTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(63, data, false);
			}

			protected void onSucceed(ListSchoolInfoResult result) {
				updateResult(63, result, true);
			}
		});
	}

	public void getVCode(String user) {
		// Single-argument form; shares code 12 with the overload that adds a type.
		Bundle params = RequestUtils.createVCodeParams(user);
		executeTask(true, new GetVCodeTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(12, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(12, result, true);
			}
		});
	}

	public void getVCode(String user, int type) {
		// Adds type to the Bundle; otherwise identical to getVCode(String), including code 12.
		Bundle params = RequestUtils.createVCodeParams(user, type);
		executeTask(true, new GetVCodeTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(12, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(12, result, true);
			}
		});
	}

	public void forgetPassword(String user, int userType, String vcode,
			String newPwd, int imChannel) {
		// Runs the same ResetPasswordTask as resetPassword and reports under the same code 13.
		// Only the RequestUtils builder differs, so listeners cannot tell the two calls apart by
		// code.
		Bundle params = RequestUtils.createForgetPwdParams(user, userType,
				vcode, newPwd, imChannel);
		executeTask(true, new ResetPasswordTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(13, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(13, result, true);
			}
		});
	}

	public void resetPassword(String user, int userType, String vcode,
			String newPwd, int imChannel) {
		// Same arguments, task and code as forgetPassword; only createResetPwdParams differs.
		Bundle params = RequestUtils.createResetPwdParams(user, userType,
				vcode, newPwd, imChannel);
		executeTask(true, new ResetPasswordTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(13, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(13, result, true);
			}
		});
	}

	public void updatePassword(String oldPwd, String newPwd) {
		// Sends only the old and new password, adding nothing else here. Reports under code 14.
		Bundle params = RequestUtils.createUpdatePwdParams(oldPwd, newPwd);
		executeTask(true, new UpdatePasswordTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(14, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(14, result, true);
			}
		});
	}

	public void favoriteSms(Sms sms) {
		// Passes the whole Sms object; RequestUtils picks the fields it needs. Reports under code
		// 30.
		Bundle params = RequestUtils.createFavoriteSmsParams(sms);
		executeTask(true, new FavoriteSmsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(30, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(30, result, true);
			}
		});
	}

	public void cancelFavoriteSms(long smsId) {
		// Needs only the id, unlike favoriteSms; reports under code 31.
		Bundle params = RequestUtils.createUnFavoriteSmsParams(smsId);
		executeTask(true, new CancelFavoriteSmsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(31, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(31, result, true);
			}
		});
	}

	/* ------------------------------------------------------------ */

	public void getDiscusses(long classId, int type) {
		// First load passes 0 and 25 around the classId and type; getDiscussesMore passes minId in
		// place of 0. Results report under code 32.
		Bundle params = RequestUtils.createGetDiscussListParams(classId, 0,
				25, type);

		executeTask(true, new GetDiscussListTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(32, data, false);
			}

			protected void onSucceed(ListDiscussResult result) {
				updateResult(32, result, true);
			}
		});
	}

	public void getDiscussesMore(long classId, long minId, int type) {
		// Follow-up load with minId in place of 0; reports under code 33.
		Bundle params = RequestUtils.createGetDiscussListParams(classId, minId,
				25, type);

		executeTask(true, new GetDiscussListTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(33, data, false);
			}

			protected void onSucceed(ListDiscussResult result) {
				updateResult(33, result, true);
			}
		});
	}

	public void getAlbumes(long classId) {
		// First album page: offset 0, 25, code 34.
		Bundle params = RequestUtils.createGetAlbumsParams(classId, 0,
				25);

		executeTask(true, new GetAlbumsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(34, data, false);
			}

			protected void onSucceed(ListAlbumResult result) {
				updateResult(34, result, true);
			}
		});
	}

	public void getAlbumesMore(long classId, long minId) {
		// Follow-up album load with minId in place of 0; reports under code 35.
		Bundle params = RequestUtils.createGetAlbumsParams(classId, minId,
				25);

		executeTask(true, new GetAlbumsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(35, data, false);
			}

			protected void onSucceed(ListAlbumResult result) {
				updateResult(35, result, true);
			}
		});
	}

	public void getAlbumImages(long classId, long albumId) {
		// First image load for one album: 0 and 25 after the two ids, code 36.
		Bundle params = RequestUtils.createGetAlbumImagesParams(classId,
				albumId, 0, 25);

		executeTask(true, new GetAlbumImagesTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(36, data, false);
			}

			protected void onSucceed(ListImageResult result) {
				updateResult(36, result, true);
			}
		});
	}

	public void getAlbumImagesMore(long classId, long albumId, long minId) {
		// Follow-up image load with minId in place of 0; reports under code 37.
		Bundle params = RequestUtils.createGetAlbumImagesParams(classId,
				albumId, minId, 25);

		executeTask(true, new GetAlbumImagesTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(37, data, false);
			}

			protected void onSucceed(ListImageResult result) {
				updateResult(37, result, true);
			}
		});
	}

	public void getImageComments(long id, long albumId) {
		// Takes the image id and its albumId and sends 0 and 25; reports under code 38.
		Bundle params = RequestUtils.createGetImageCommentsParams(id, albumId,
				0, 25);

		executeTask(true, new GetImageCommentsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(38, data, false);
			}

			protected void onSucceed(ListCommentResult result) {
				updateResult(38, result, true);
			}
		});
	}

	public void getImageCommentsMore(long id, long albumId, long minId) {
		// Follow-up comment load with minId in place of 0; reports under code 39.
		Bundle params = RequestUtils.createGetImageCommentsParams(id, albumId,
				minId, 25);

		executeTask(true, new GetImageCommentsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(39, data, false);
			}

			protected void onSucceed(ListCommentResult result) {
				updateResult(39, result, true);
			}
		});
	}

	public void addImageComment(long imageId, String comment, String userName) {
		// Sends comment text and display name with the image id; reports a plain Result under code
		// 40.
		Bundle params = RequestUtils.createAddImageCommentParams(imageId,
				comment, userName);

		executeTask(true, new AddImageCommentTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(40, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(40, result, true);
			}
		});
	}

	public void getDiscussDetail(long id) {
		// Returns a single Discuss rather than a list; reports under code 41.
		Bundle params = RequestUtils.createGetDiscussDetailParams(id);

		executeTask(true, new GetDiscussDetailTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(41, data, false);
			}

			protected void onSucceed(Discuss result) {
				updateResult(41, result, true);
			}
		});
	}

	public void getDiscussComments(long id) {
		// First comment load for a discussion (0 and 25); reports under code 42.
		Bundle params = RequestUtils.createGetDiscussComments(id, 0,
				25);

		executeTask(true, new GetDiscussCommentsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(42, data, false);
			}

			protected void onSucceed(ListCommentResult result) {
				updateResult(42, result, true);
			}
		});
	}

	public void getDiscussCommentsMore(long id, long minId) {
		// Follow-up comment load with minId in place of 0; reports under code 43.
		Bundle params = RequestUtils.createGetDiscussComments(id, minId,
				25);

		executeTask(true, new GetDiscussCommentsTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(43, data, false);
			}

			protected void onSucceed(ListCommentResult result) {
				updateResult(43, result, true);
			}
		});
	}

	public void addDiscussComment(long discussId, String comment, String userName, long classId, int commentType) {
		// Forwards all five arguments to the builder in the same order; reports under code 44.
		Bundle params = RequestUtils.createAddDiscussComment(discussId, comment,
				userName, classId, commentType);

		executeTask(true, new AddDiscussCommentTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(44, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(44, result, true);
			}
		});
	}

	public void writeDiscuss(String title, String content, long classId,
			String imgUrl, long forwardId, String owner) {
		// imgUrl and forwardId go into the Bundle unchanged; reports under code 45.
		Bundle params = RequestUtils.createWriteDiscussParams(title,
				content, classId, imgUrl, forwardId, owner);

		executeTask(true, new WriteDiscussTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(45, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(45, result, true);
			}
		});
	}

	public void uploadDiscussImage(String srcImg, long atClassId) {
		// srcImg is handed to RequestUtils, which decides how the image is packed; reports under
		// code 46.
		Bundle params = RequestUtils
				.createUploadDiscussImageParams(srcImg, atClassId);

		executeTask(true, new UploadDiscussImageTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(46, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(46, result, true);
			}
		});
	}

	public void getSchoolNewsList(long userId, long classId) {
		// First news load: userId, classId, 0 and 25; reports under code 48.
		Bundle params = RequestUtils.createGetSchoolNewsParams(userId, classId,
				0, 25);

		executeTask(true, new GetSchoolNewsListTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(48, data, false);
			}

			protected void onSucceed(ListSchoolNewResult result) {
				updateResult(48, result, true);
			}
		});
	}

	public void getSchoolNewsListMore(long userId, long classId, long minNewsId) {
		// Follow-up news load with minNewsId in place of 0; reports under code 49.
		Bundle params = RequestUtils.createGetSchoolNewsParams(userId, classId,
				minNewsId, 25);

		executeTask(true, new GetSchoolNewsListTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(49, data, false);
			}

			protected void onSucceed(ListSchoolNewResult result) {
				updateResult(49, result, true);
			}
		});
	}

	public void getSchoolNewsDetail(long userId, long msgId) {
		// Fetches one item by msgId as SchoolNews; reports under code 50.
		Bundle params = RequestUtils.createGetSchoolNewsDetailParams(userId,
				msgId);

		executeTask(true, new GetSchoolNewsDetailTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(50, data, false);
			}

			protected void onSucceed(SchoolNews result) {
				updateResult(50, result, true);
			}
		});
	}

	public void createAlbum(String albumName, long classId, String owner) {
		// Sends the album name, class and owner through AddAlbumTask; reports under code 51.
		Bundle params = RequestUtils.createAddAlbumParams(albumName, classId,
				owner);

		executeTask(true, new AddAlbumTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(51, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(51, result, true);
			}
		});
	}

	public void getVideo() {

		// The task is built with no Bundle at all, so all request data comes from GetVideoListTask
		// itself. Reports under code 52.
		executeTask(true, new GetVideoListTask() {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(52, data, false);

			}

			protected void onSucceed(ListVideoResult result) {
				updateResult(52, result, true);
			}
		});
	}

	public void getNetDiskList(String user_id, long file_id) {

		// file_id is turned into text with String.valueOf, so 42 is sent as "42". The task runs as
		// a GET and reports a CommonRet<List<DiskRet>> under code 55.
		Bundle params = RequestUtils.createGetNetDiskListParams(user_id,
				String.valueOf(file_id));

		executeTask(
				true,
				new GetNetworkDiskListTask(true,
						AbstractAsyncRequestTask.RequestMethod.GET, params) {

					@Override
					protected void onFailed(Exception exception) {
						RemoteErrorData data = new RemoteErrorData(exception);
						updateResult(55, data, false);

					}

					@Override
					protected void onSucceed(CommonRet<List<DiskRet>> data) {
						updateResult(55, data, true);

					}
				});
	}

	public void getResourcesList(int res_type, String group_id, int sort,
			String sub_type, long resource_id) {
		// Forwards all five filter arguments as given and issues a GET; reports under code 56.
		Bundle params = RequestUtils.createGetResourcesListParams(res_type,
				group_id, sort, sub_type, resource_id);

		executeTask(
				true,
				new GetResourcesListTask(true,
						AbstractAsyncRequestTask.RequestMethod.GET, params) {

					@Override
					protected void onFailed(Exception exception) {
						RemoteErrorData data = new RemoteErrorData(exception);
						updateResult(56, data, false);

					}

					@Override
					protected void onSucceed(
							CommonRet<List<Resource>> object) {
						updateResult(56, object, true);

					}
				});
	}

	public void getResourcesInfo(int resource_id) {
		// Takes an int id, while getResourcesList takes a long resource_id; reports under code 57.
		Bundle params = RequestUtils.createGetResourcesInfoParams(resource_id);
		executeTask(
				true,
				new GetResourcesInfoTask(true,
						AbstractAsyncRequestTask.RequestMethod.GET, params) {

					@Override
					protected void onFailed(Exception exception) {
						RemoteErrorData data = new RemoteErrorData(exception);
						updateResult(57, data, false);

					}

					@Override
					protected void onSucceed(
							CommonRet<ResourceInfo> object) {
						updateResult(57, object, true);

					}
				});
	}

	public void getSchoolTimeTable(long classId, String timestamp) {

		// Forwards classId and the timestamp string unchanged; reports under code 53.
		Bundle params = RequestUtils.createGetSchoolTimeTableParams(classId,
				timestamp);

		executeTask(true, new GetSchoolTimeTableTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(53, data, false);

			}

			@Override
			protected void onSucceed(SchoolTableResult object) {
				updateResult(53, object, true);

			}
		});

	}

	public void checkVersionInfo(String clientinfo) {
		// Sends the caller's clientinfo string as is; reports a VersionInfo under code 54.
		Bundle param = RequestUtils.createCheckUpdateParams(clientinfo);

		executeTask(true, new CheckUpdateTask(param) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(54, data, false);

			}

			@Override
			protected void onSucceed(VersionInfo object) {
				updateResult(54, object, true);

			}
		});

	}

	public void getsmsCount(int type, final SmsCountUtils util,
			final String user, final String month) {
		// The Bundle stays empty; type goes to the task constructor instead. util, user and month
		// are final because the anonymous task reads them in onSucceed.
		Bundle params = new Bundle();
		executeTask(true, new GetSMSCountTask(type, params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(60, data, false);

			}

			@Override
			protected void onSucceed(SmsCount object) {
				// Runs before updateResult, so a listener that reacts to code 60 already sees the
				// count stored in util. A failure leaves util untouched.
				util.setCountLasted(false, user, month, object);
				updateResult(60, object, true);

			}
		});
	}

	public void uploadAvatarImage(String srcImage, String userId) {
		// Sends the image path and user id through UploadAvatarTask; reports under code 58.
		Bundle params = RequestUtils.createUploadAvatarParams(srcImage, userId);

		executeTask(true, new UploadAvatarTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(58, data, false);

			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result object) {
				updateResult(58, object, true);

			}
		});

	}

	public void uploadPhotoImage(String srcImage, String fileName,
			String userId, String albumUrl, String classId, String schoolId) {
		// Passes classId and schoolId as strings, unlike most methods here; reports under code 59.
		Bundle params = RequestUtils.createUploadPhotoParams(srcImage,
				fileName, userId, albumUrl, classId, schoolId);

		executeTask(true, new UploadPhotoTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(59, data, false);

			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result object) {
				updateResult(59, object, true);

			}
		});

	}

	public void getAVATAR_chage() {
		// Makes no request. It synchronously emits a success under code 58 with an empty Result on
		// the caller's thread, so listeners cannot tell it from a real uploadAvatarImage success.
		com.telnenix.android.school.data.Result object = new com.telnenix.android.school.data.Result();
		updateResult(58, object, true);

	}

	// 给作业和短信提示老师已经点过了
	public void scoringMsgTips(long msgId, float score) {
		// Sends the message id and a float score; reports a plain Result under code 62.
		Bundle params = RequestUtils.createHomeworkTipsParams(msgId, score);

		executeTask(true, new ScoringTipsTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(62, data, false);

			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(62, result, true);

			}
		});

	}

	// 登录一课一练
	public void loginIClass(String userId) {
		Bundle params = RequestUtils.createLoginClazzWorkParams(userId);

		// Fully qualified because the imported LoginTask and LoginResult come from other packages.
		// Results of this login arrive under code 64, not code 1.
		executeTask(true, new com.telnenix.android.school.task.clazzwork.LoginTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(64, data, false);
			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.clazzwork.LoginResult result) {
				updateResult(64, result, true);

			}
		});
	}

	public void getGroupList(String userId, String displayType, String classId) {
		// Its result type names the clazzwork CommonRet in full, because the imported CommonRet is
		// a different class. Reports under code 66.
		Bundle params = RequestUtils.createGetGroupParams(userId, displayType,
				classId);
		executeTask(true, new GetGroupTask(params) {

			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(66, data, false);
			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.clazzwork.CommonRet<List<ClazzWorkContactGroup>> result) {
				updateResult(66, result, true);

			}
		});
	}
	
	//获取考勤
	public void getCardRecord(String userId ,String studentName,String time){
		// Built with RequestUtils.getCardRecordParams rather than a create* method; reports under
		// code 67.
		Bundle params = RequestUtils.getCardRecordParams(userId, studentName, time);
		executeTask(true, new GetCardRecordTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data = new RemoteErrorData(exception);
				updateResult(67, data, false);
				
			}
			
			@Override
			protected void onSucceed(CardRecordResult result) {
				updateResult(67, result, true);
				
			}
		});
	}

	// 获取点赞列表
	public void getDiscussPraises(long id)
	{
		// First praise load: 0 and 25; reports under code 80.
		Bundle params = RequestUtils.createGetDiscussPraises(id, 0,
                25);

		executeTask(true, new GetDiscussPraisesTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(80, data, false);
			}

			protected void onSucceed(ListPraiseResult result) {
				updateResult(80, result, true);
			}
		});
	}
	  
	public void getDiscussPraisesMore(long id, long minId) {
		// Follow-up praise load with minId in place of 0; reports under code 81.
		Bundle params = RequestUtils.createGetDiscussPraises(id, minId,
				25);

		executeTask(true, new GetDiscussPraisesTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(81, data, false);
			}

			protected void onSucceed(ListPraiseResult result) {
				updateResult(81, result, true);
			}
		});
	}
	
	
	public void addDiscussPraise(long discussId,String userid, String userName,
			long classId) {
		// The builder takes its arguments in a different order from this method (discussId,
		// userName, classId, userid), so changes to either signature must keep this mapping.
		// Reports under code 82.
		Bundle params = RequestUtils.createAddDiscussPraise(discussId,
				userName, classId, userid);

		executeTask(true, new AddDiscussPraiseTask(params) {
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(82, data, false);
			}

			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(82, result, true);
			}
		});
	}

	public void GetClassTitle(long classId) {
		// One classId in, a ClassTitle out, under code 83.
		Bundle params = RequestUtils.createGetClassTitle(classId);
		executeTask(true, new GetClassTitleTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);

				updateResult(83, data, false);
				
			}
			
			@Override
			protected void onSucceed(ClassTitle result) {
				updateResult(83, result, true);
				
			}
		});
	}
	
	
	public void getSummary() {
		// Sends an empty Bundle; reports a SummaryResult under code 84.
		Bundle params =new Bundle();
		executeTask(true, new GetSummaryTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(84, data, false);
			}
			
			@Override
			protected void onSucceed(SummaryResult result) {
				updateResult(84, result, true);
				
			}
		});
	}

	public void affirmHomeWork(String parentdn) {
		// Sends only parentdn; reports a plain Result under code 87.
		Bundle params = RequestUtils.createAffrimHomeWork(parentdn);
		executeTask(true, new AffirmHomeWorkTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(87, data, false);
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(87, result, true);
				
			}
		});
	}

	public void GetaffirmHomeWorkCount(String time) {
		// Sends only the time string; results are a ListAffrimInfoResult under code 85.
		Bundle params = RequestUtils.createGetAffirmHomeWorkCount(time);
		executeTask(true, new GetAffrimInfoListTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(85, data, false);
			}
			
			@Override
			protected void onSucceed(ListAffrimInfoResult result) {
				updateResult(85, result, true);
				
			}
		});
	}

	public void GetUnAffirmParent(String time) {
		// Sends only the time string; results are an AffirmNoParentResult under code 88.
		Bundle params =RequestUtils.createGetNoAffirmParent(time);
		executeTask(true, new GetAffrimNoParentListTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(88, data, false);
			}
			
			@Override
			protected void onSucceed(AffirmNoParentResult result) {
				updateResult(88, result, true);
				
			}
		});
	}

	
	public void getOtherAppMsg(String url)
	{
		// Hands the url straight to the task without a Bundle; reports under code 90.
		executeTask(true, new GetOtherAppMsgTask(url) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(90, data, false);
				
			}
			
			@Override
			protected void onSucceed(OtherAppMsgResult result) {
				updateResult(90, result, true);
				
			}
		});
		
	}
	
	public void GetSubject()
	{
		// Sends an empty Bundle; reports a SubjectResult under code 91.
		Bundle params =new Bundle();
		executeTask(true, new GetSubjectListTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(91, data, false);
				
			}
			
			@Override
			protected void onSucceed(SubjectResult result) {
				updateResult(91, result, true);
				
			}
		});
		
	}
	
	public void addThirdAppVisit(int acType) {
		// acType is passed unchanged to createThirdAppVisit; reports under code 93.
		Bundle params =RequestUtils.createThirdAppVisit(acType);
		executeTask(true, new AddThirdAppVisitTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(93, data, false);
				
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(93, result, true);
			}
		});
	}
	
	public void GetAttendDetail(long classId,String timestamp)
	{
		// Sends classId and the timestamp string; reports an AttendanceDetailResult under code 96.
		Bundle params =RequestUtils.createGetAttendDetailParams(classId,timestamp);
		executeTask(true, new GetAttendanceTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(96, data, false);
				
			}
			
			@Override
			protected void onSucceed(AttendanceDetailResult result) {
				updateResult(96, result, true);
			}
		});
	}
	
	public void DelPhone(long acid,long classid, String dn,long did,String fn)
	{
		// Forwards all five arguments to the builder in the same order; reports under code 97.
		Bundle params =RequestUtils.createDelPhoneParams(acid, classid, dn, did, fn);
		executeTask(true, new DelPhoneTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(97, data, false);
				
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(97, result, true);
				
			}
		});
	}
	
	
	public void getPoint(String dn)
	{
		// Sends only dn; reports a GetPointResult under code 98.
		Bundle params =RequestUtils.createGetPointParams(dn);
		executeTask(true, new GetPointTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(98, data, false);
				
			}
			
			@Override
			protected void onSucceed(GetPointResult result) {
				updateResult(98, result, true);
				
			}
		});
	}
	
	public void UsePoint(String dn,String phone,int point,String code)
	{
		// Forwards dn, phone, point and code in order; reports under code 99.
		Bundle params =RequestUtils.createUsePointParams(dn, phone, point, code);
		executeTask(true, new UsePointTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(99, data, false);
				
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(99, result, true);
				
			}
		});
	}

	public void AddShareAppTask() {
		// Reuses createThirdAppVisit with the fixed value 10 but runs ShareAppTask and reports
		// under code 100, so its outcomes never arrive under code 93.
		Bundle params =RequestUtils.createThirdAppVisit(10);
		executeTask(true, new ShareAppTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(100, data, false);
				
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(100, result, true);
				
			}
		});
	
	}
	
	
	public void getAdDetailUrl() {
		// Uses createCommonParams, adding nothing request-specific; reports under code 101.
		Bundle params =RequestUtils.createCommonParams();
		executeTask(true, new GetADUrlTask(params) {
			
			@Override
			protected void onFailed(Exception exception) {
				RemoteErrorData data;
				data = new RemoteErrorData(exception);
				updateResult(101, data, false);
				
			}
			
			@Override
			protected void onSucceed(com.telnenix.android.school.data.Result result) {
				updateResult(101, result, true);
				
			}
		});
	}
	
	
	
	/**
	 * On success, date is the request's typed result; on failure it is a RemoteErrorData, so
	 * listeners must check successed before casting. type is the per-method code chosen above.
	 */
	public static interface DataUpdateListener {
		public void onUpdate(int type, BaseData date, boolean successed);
	}
}
