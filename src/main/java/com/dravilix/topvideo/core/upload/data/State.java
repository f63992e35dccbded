/*
 * Two enums map integer codes to states: ServerStatus for an entry's review and processing status,
 * and UploadState for a local upload task's lifecycle. Each constant stores its code, getValue
 * returns it, and formatValue maps a code back, falling back to a default for unknown codes
 * instead of throwing. UploadBurstInfo relies on this pair to carry its state through a parcel as
 * an int.
 */
package com.dravilix.topvideo.core.upload.data;

public class State {
	public static enum ServerStatus {
		/** 正常 */
		NORMAL(0),
		/** 通过审核 */
		CHECK_PASS(1),
		/** 未审核 */
		NEED_CHECK(2),
		/** 不通过审核 */
		CHECK_NOT_PASS(3),
		/** 用户本地删除 */
		USER_DELETE(4),
		/** 系统删除 */
		SYSTEM_DELETE(5),
		/** 系统处理差错 */
		SYSTEM_HANDLE_ERROR(6),
		/** 系统处理中 */
		SYSTEM_HANDING(7);

		/**
		 * Integer code of the constant; formatValue maps the same code back to it.
		 */
		private int value;

		private ServerStatus(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps a code to its status. Any code outside 0 to 7, such as -1 or 8, becomes
		 * SYSTEM_HANDING, so an unknown code reads as still being processed.
		 */
		public static ServerStatus formatValue(int v) {
			ServerStatus status;
			switch (v) {
				case 0:
					status = NORMAL;
					break;
				case 1:
					status = CHECK_PASS;
					break;
				case 2:
					status = NEED_CHECK;
					break;
				case 3:
					status = CHECK_NOT_PASS;
					break;
				case 4:
					status = USER_DELETE;
					break;
				case 5:
					status = SYSTEM_DELETE;
					break;
				case 6:
					status = SYSTEM_HANDLE_ERROR;
					break;
				case 7:
					status = SYSTEM_HANDING;
					break;
				default:
					status = SYSTEM_HANDING;
					break;
			}
			return status;
		}
	}
	
	public static enum UploadState {
		/** 草稿 */
		DRAFTS(-1),
		/** 无状态 */
		NONE(0),
		/** 等待中 */
		WAIT(1),
		/**上传中*/
		UPLOADING(2),
		/**上传完毕，需进行转码任务*/
		UPLOAD_SUCESS(3),
		/** 细节入库完成 */
		FINISH(4),
		/**暂停*/
		STOP(5),
		/**上传失败*/
		FAIL(6),
		/**删除中......*/
		WAIT_DELETE(7),
		/**等待转码*/
		WAIT_TRANSCODE(8),
		/**转码中*/
		PROGRESS_TRANSCODE(9),
		/** 转码成功*/
		SUCCESS_TRANSCODE(10),
		/**转码失败*/
		FAIL_TRANSCODE(11),
		/**停止转码*/
		STOP_TRANSCODE(12),
		/**网络冲突状态*/
		NET_CONFLICT(13);

		/**
		 * Integer code of the state, written to parcels and mapped back by formatValue.
		 */
		private int value;

		private UploadState(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps a code to its state. A code outside -1 to 13 becomes NONE, so formatValue(99)
		 * returns NONE, whose getValue is 0, not 99.
		 */
		public static UploadState formatValue(int v) {
			UploadState state;
			switch (v) {
				case -1:
					state = DRAFTS;
					break;
				case 0:
					state = NONE;
					break;
				case 1:
					state = WAIT;
					break;
				case 2:
					state = UPLOADING;
					break;
				case 3:
					state = UPLOAD_SUCESS;
					break;
				case 4:
					state = FINISH;
					break;
				case 5:
					state = STOP;
					break;
				case 6:
					state = FAIL;
					break;
				case 7:
					state = WAIT_DELETE;
					break;
				case 8:
					state = WAIT_TRANSCODE;
					break;
				case 9:
					state = PROGRESS_TRANSCODE;
					break;
				case 10:
					state = SUCCESS_TRANSCODE;
					break;
				case 11:
					state = FAIL_TRANSCODE;
					break;
				case 12:
					state = STOP_TRANSCODE;
					break;
				case 13:
					state = NET_CONFLICT;
					break;
				default:
					state = NONE;
					break;
			}
			return state;
		}
		/**
		 * True only for PROGRESS_TRANSCODE, UPLOADING and NET_CONFLICT; every other state, and
		 * null, gives false.
		 */
		public static boolean isTransientState(UploadState state){
			if(PROGRESS_TRANSCODE == state||UPLOADING == state||NET_CONFLICT == state){
				return true;
			}else{
				return false;
			}
		}
	}
}
