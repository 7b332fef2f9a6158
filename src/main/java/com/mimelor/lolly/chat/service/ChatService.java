/*
 * Connects the RongCloud IM layer to a chat screen's event bus. `initialize` registers one static
 * receive listener. It turns incoming RongCloud contents into app message beans, refreshes the
 * conversation list, vibrates, and hands each message to every live `ChatService` whose target id
 * equals the sender. Each instance serves one conversation and stays in a static list until
 * `destory`. It handles send, resend, paging, upload-result and purchase events. Outgoing messages
 * are first inserted locally, then posted over HTTP, and every state change is reported through
 * `SendMsgResultEvent`. The paging cursor `mOldestMessageId` is shared by history loading and
 * local inserts. `initialize` must run before any message arrives, because `notifyService` uses
 * the vibrator it sets.
 */
package com.mimelor.lolly.chat.service;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.chat.event.AddMessageEvent;
import com.mimelor.lolly.chat.event.DeleteMessageEvent;
import com.mimelor.lolly.chat.event.PageMessageListEvent;
import com.mimelor.lolly.chat.event.PageMessageListResultEvent;
import com.mimelor.lolly.chat.event.PurchasePhotoMessageEvent;
import com.mimelor.lolly.chat.event.ReSendMsgEvent;
import com.mimelor.lolly.chat.event.SendMsgResultEvent;
import com.mimelor.lolly.chat.event.SendPhotoMsgEvent;
import com.mimelor.lolly.chat.event.SendTextMsgEvent;
import com.mimelor.lolly.chat.event.UpdateMessageEvent;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.photo.event.UploadPhotoEvent;
import com.mimelor.lolly.photo.event.UploadPhotoResultEvent;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.ActivityLifeUtils;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.video.jsonbean.SendGiftBean;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.custommessage.PurchaseMessage;
import com.mimelor.rongcloud.custommessage.SystemMessage;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;
import com.mimelor.rongcloud.listener.IGetHistoryMessageCallback;
import com.mimelor.rongcloud.listener.IInsertMsgCallback;
import com.mimelor.rongcloud.listener.IMessageReceiveListener;
import com.mimelor.rongcloud.listener.IUpdateMessageCallback;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

public class ChatService implements EventHandler
{
	/**
	 * Set only by `initialize` and used there to obtain the vibrator.
	 */
	private static Context mContext;
	/**
	 * When the conversation target equals this value, sends go out with an empty "target" array,
	 * and photo sends post mid -1.
	 */
	public static final String  GROUP_TARGET_ID       = "group";//广播的标志位
	public static final String  SYSTEM_TARGET_ID      = "0";//系统的标志位

	/**
	 * Every constructed instance is added here and removed only by `destory`, so an instance that
	 * is never destroyed keeps receiving incoming messages.
	 */
	private static List<ChatService> mServices = new ArrayList<>();

	/**
	 * Null until `initialize` runs.
	 */
	private static Vibrator vibrator;
	/**
	 * Vibration length in milliseconds, passed to `Vibrator.vibrate`.
	 */
	private static int VIBRATORTIME = 500;//震动

	private String        mTargetId;
	private EventSender   eventSender;
	/**
	 * -1 means no cursor yet. It is the starting id for history queries, and after a page it holds
	 * the id of the last message in the returned batch.
	 */
	private int           mOldestMessageId = -1;
	/**
	 * Page size for history queries; the two-argument constructor uses 20.
	 */
	private int           mPageCount;

	/**
	 * Each of the four known content types is converted to its bean. Any other content type is
	 * ignored entirely, with no refresh, no vibration and no dispatch.
	 */
	private static IMessageReceiveListener mListener = new IMessageReceiveListener()
	{
		@Override
		public void notify(Message message)
		{
			MessageContent messageContent = message.getContent();

			if (messageContent instanceof TextMessage)
			{
				com.mimelor.lolly.chat.jsonbean.message.im.TextMessage textMessage = new com.mimelor.lolly.chat.jsonbean.message.im.TextMessage(message);
				Log.e("tag", "这里收到一xin条消息 - TextMessage：" + textMessage);
				notifyConversationList();
				notifyService(textMessage);
			}
			else if (messageContent instanceof PhotoMessage)
			{
				com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage(message);
				Log.e("tag", "这里收到一xin条消息 - PhotoMessage：" + photoMessage);
				notifyConversationList();
				notifyService(photoMessage);
			}
			else if (messageContent instanceof SystemMessage)
			{
				com.mimelor.lolly.chat.jsonbean.message.SystemMessage systemMessage = new com.mimelor.lolly.chat.jsonbean.message.SystemMessage(message);
				Log.e("tag", "这里收到一xin条消息 - SystemMessage：" + systemMessage);
				notifyConversationList();
				notifyService(systemMessage);
			}
			else if (messageContent instanceof PurchaseMessage)
			{
				com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage purchaseMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage(message);
				// The purchased photo is stored or updated locally before the UI is notified, so
				// list updates can refer to a persisted message.
				handlePurchaseMessage(purchaseMessage);
				notifyConversationList();
				notifyService(purchaseMessage);
			}
		}
	};

	/**
	 * Vibrates for every converted message unless a video activity exists, even when no open
	 * conversation matches. Dispatch then goes only to instances whose target id equals
	 * `sendUserId`, so several screens on the same peer each receive the message.
	 */
	private static void notifyService(BaseMessage message)
	{
		if(!ActivityLifeUtils.getInstance().isHasVideoActivity()) {
			vibrator.vibrate(VIBRATORTIME);
		}
		for (ChatService service : mServices)
		{
			if (service.mTargetId.equals(message.sendUserId))
			{
				service.notify(message);
			}
		}
	}

	private static void notifyConversationList()
	{
		if (ActivityLifeUtils.getInstance().isInTargeActivity(HomeActivity.class))
		{
			RongConversationManager.getInstance().refreshUi();
		}
	}

	/**
	 * Maps a message state to a session state: 0 gives 3, 2 gives 0, and anything else gives 2.
	 * For example, state 1 falls to the default and returns 2.
	 */
	private static int messageStateToSessionState(int messageState)
	{
		int sessionState = 2;
		switch (messageState)
		{
			case 0://消息正在发送
				sessionState = 3;
				break;
			case 2://消息发送成功
				sessionState = 0;
				break;
			default:
				sessionState = 2;
				break;
		}
		return sessionState;
	}

	/**
	 * Builds a photo message owned by the current user and addressed to the purchaser from the
	 * purchase payload, then persists it. The data must carry an integer "mid". Both callbacks are
	 * empty, so storage failures pass silently.
	 */
	private static void handlePurchaseMessage(com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage message)
	{
		com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage();
		photoMessage.fillProperty(message.getData());
		photoMessage.sendUserId = AccountSdk.getInstance().getSelfUid();
		photoMessage.toUserId = message.sendUserId;
		photoMessage.sendTime = message.sendTime;
		photoMessage.mid = message.getData().get("mid").getAsInt();
		photoMessage.state = BaseMessage.STATE_SUCCESS;

		// -1 matches the mid that `sendPicMsg` posts for group sends. With no local message id to
		// update, a fresh copy is inserted into the conversation with the purchaser instead.
		if (photoMessage.mid == -1)
		{
			RongCloudService.getRongCloudService().insertMessage(photoMessage.toUserId, photoMessage.toMessageContent(),
					new IInsertMsgCallback()
					{
						@Override
						public void onSuccess(int mid)
						{
						}

						@Override
						public void onFailed()
						{
						}
					});
		}
		else
		{
			// Rewrites the stored message's extra with server URLs and pay state. The keys s, o
			// and ic are the same ones `handlePurchaseMessageEvent` writes.
			String extra = "";
			JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty("s", photoMessage.serverCropUrl);
			jsonObject.addProperty("o", photoMessage.serverOriginUrl);
			jsonObject.addProperty("ic", photoMessage.payState);
			extra = jsonObject.toString();
			RongCloudService.getRongCloudService().setMessageExtra(photoMessage.mid, extra, new IUpdateMessageCallback()
			{
				@Override
				public void onSuccess()
				{
				}

				@Override
				public void onError(int code)
				{
				}
			});
		}
	}

	/**
	 * Must be called once before messages can be received, since the listener's path needs the
	 * vibrator.
	 */
	public static void initialize(Context context)
	{
		RongCloudService.getRongCloudService().registerMessageReceiveListener(mListener);
		mContext = context;
		vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Only unregisters the listener; `mServices` and the vibrator are left as they are.
	 */
	public static void release()
	{
		RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(mListener);
	}

	/**
	 * Registers itself in the static list on construction; pair every instance with a `destory`
	 * call.
	 */
	public ChatService(EventSender eventSender, String targetId, int pageCount)
	{
		this.eventSender = eventSender;
		mTargetId = targetId;
		mServices.add(this);
		this.mPageCount = pageCount;
	}

	public ChatService(EventSender eventSender, String targetId)
	{
		this(eventSender, targetId, 20);
	}

	/**
	 * After removal this instance gets no incoming messages, but pending insert or HTTP callbacks
	 * can still post events through `eventSender`.
	 */
	public void destory()
	{
		mServices.remove(this);
	}


	/**
	 * Unlisted event ids are ignored. Each cast assumes the event object matches its id.
	 */
	@Override
	public void handleEvent(EventFactory.FissionEvent event)
	{
		switch (event.getEventId())
		{
			case EventFactory.IM.EVENT_SEND_TEXT_MESSAGE:
				handleSendTextMsgEvent((SendTextMsgEvent) event);
				break;
			case EventFactory.IM.EVENT_SEND_PHOTO_MESSAGE:
				handleSendPhotoMsgEvent((SendPhotoMsgEvent) event);
				break;
			case EventFactory.IM.EVENT_PAGE_MESSAGE_LIST:
				handlePageMessageListEvent((PageMessageListEvent) event);
				break;
			case EventFactory.IM.EVENT_RESEND_MESSAGE:
				handleResendMessageEvent((ReSendMsgEvent) event);
				break;
			case EventFactory.PHOTO.EVENT_RESPONSE_UPLOAD_PHOTO:
				handleUploadPhotoResultEvent((UploadPhotoResultEvent) event);
				break;
			case EventFactory.IM.EVENT_PURCHASE_PHOTO_MESSAGE:
				handlePurchaseMessageEvent((PurchasePhotoMessageEvent) event);
				break;
		}

	}

	/**
	 * Blocking counterpart of the paging event. It advances the cursor through
	 * `handleHistoryMessages`, so each call continues from where the previous page ended.
	 */
	public List<BaseMessage> getHistoryMessages()
	{
		List<Message> messages = RongCloudService.getRongCloudService().
				getHistoryMessages(mTargetId, mOldestMessageId, mPageCount);
		return handleHistoryMessages(messages);
	}


	/**
	 * Inserts locally first so the message has a local mid. On success it reports `STATE_SENDING`,
	 * posts to the server, and seeds the cursor if none exists. On failure the result event
	 * carries the message still in `STATE_DRAFT` with no mid.
	 */
	private void insertTextMessage(final com.mimelor.lolly.chat.jsonbean.message.im.TextMessage textMessage)
	{
		RongCloudService.getRongCloudService().insertMessage(textMessage.toUserId, textMessage.toMessageContent(),
				new IInsertMsgCallback()
				{
					@Override
					public void onSuccess(int mid)
					{
						textMessage.mid = mid;
						textMessage.state = BaseMessage.STATE_SENDING;
						sendMessageResult(textMessage);
						sendTextMsg(textMessage);
						updateOldestMessageId(mid);
					}

					@Override
					public void onFailed()
					{
						sendMessageResult(textMessage);
					}
				});
	}

	/**
	 * Same local-first flow as text, but the next step is a photo upload. `sendPicMsg` only runs
	 * once the upload result event comes back.
	 */
	private void insertPhotoMessage(final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage)
	{
		RongCloudService.getRongCloudService().insertMessage(photoMessage.toUserId, photoMessage.toMessageContent(),
				new IInsertMsgCallback()
				{
					@Override
					public void onSuccess(int mid)
					{
						photoMessage.mid = mid;
						photoMessage.state = BaseMessage.STATE_SENDING;
						sendMessageResult(photoMessage);
						uploadPhoto(photoMessage);
						updateOldestMessageId(mid);
					}

					@Override
					public void onFailed()
					{
						sendMessageResult(photoMessage);
					}
				});
	}

	/**
	 * Posts {"target":[targetId] (or [] for a group), "content":text}. Code 0 marks success and
	 * any other code marks failure. Exceptions and HTTP failures also mark failure, and every path
	 * ends in exactly one result event.
	 */
	private void sendTextMsg(final com.mimelor.lolly.chat.jsonbean.message.im.TextMessage textMessage)
	{
		String url = UrlManager.getUrl("valuable_send_text");
		JsonArray jsonArray = new JsonArray();
		if(!mTargetId.equals(ChatService.GROUP_TARGET_ID)) {
			jsonArray.add(mTargetId);
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.add("target", jsonArray);
		jsonObject.addProperty("content", textMessage.content);

		HttpManager.<BaseResponse<SendGiftBean>>post(url).upJson(jsonObject.toString()).execute(
				new CallBackEx<BaseResponse<SendGiftBean>>()
				{

					@Override
					public void success(BaseResponse<SendGiftBean>
												stringBaseResponse)
					{
						LogUtils.i("fission_IM", "sendGroupTextMsg success mid,content:" + textMessage.mid+","+textMessage.content);
						if (stringBaseResponse.code == 0)
						{
							textMessage.state = BaseMessage.STATE_SUCCESS;
						}
						else
						{
							textMessage.state = BaseMessage.STATE_FAILED;
						}
						sendMessageResult(textMessage);
					}

					@Override
					public void exception(HttpResponse<BaseResponse<SendGiftBean>> response)
					{
						LogUtils.e("fission_IM", "url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
						textMessage.state = BaseMessage.STATE_FAILED;
						sendMessageResult(textMessage);
					}

					@Override
					public void failed(HttpResponse<BaseResponse<SendGiftBean>> response, int code)
					{
						LogUtils.e("fission_IM", "url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
						textMessage.state = BaseMessage.STATE_FAILED;
						sendMessageResult(textMessage);
					}
				}
		);
	}

	/**
	 * Blocking HTTP call, so both callers run it on a new thread, and the result event is posted
	 * from that thread. Example body:
	 * {"target":["42"],"content":{"s":crop,"o":origin,"p":price},"mid":17}, with mid -1 for a
	 * group. On code 0 the returned integer becomes `serverPicResId`.
	 */
	private void sendPicMsg(final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage)
	{
		String url = UrlManager.getUrl("valuable_send_photo");
		JsonArray jsonArray = new JsonArray();
		if(!mTargetId.equals(ChatService.GROUP_TARGET_ID)) {
			jsonArray.add(mTargetId);
		}
		JsonObject jsonContent = new JsonObject();
		jsonContent.addProperty("s", photoMessage.serverCropUrl);
		jsonContent.addProperty("o", photoMessage.serverOriginUrl);
		jsonContent.addProperty("p", photoMessage.price);

		JsonObject jsonObject = new JsonObject();
		jsonObject.add("target", jsonArray);
		jsonObject.add("content", jsonContent);
		if(!mTargetId.equals(ChatService.GROUP_TARGET_ID)) {
			jsonObject.addProperty("mid", photoMessage.mid);
		}
		else {
			jsonObject.addProperty("mid", -1);
		}

		// Kept outside the try so the finally block can close it on every path, including the
		// early return on success.
		Response response = null;
		try
		{
			response = HttpManager.post(url).upJson(jsonObject.toString()).execute();
			if (response.isSuccessful())
			{
				Type type = new TypeToken<BaseResponse<Integer>>()
				{
				}.getType();

				BaseResponse<Integer> baseResponse = Convert.fromJson(response.body().string(), type);
				if (baseResponse != null && baseResponse.code == 0)
				{
					photoMessage.serverPicResId = baseResponse.dataInfo;
					photoMessage.state = BaseMessage.STATE_SUCCESS;

					sendMessageResult(photoMessage);
					// Skips the failure tail below; the finally block still closes the response.
					return;
				}
				else
				{
					LogUtils.e("fission_photo", "url:" + url + "\n data error:" + response.code());
				}
			}
			else
			{
				LogUtils.e("fission_photo", "url:" + url + "\n response error:" + response.code());
			}
		}
		catch (IOException e)
		{
			LogUtils.e("fission_photo", "url:" + url + "\n IOException:" + e.getMessage());
		}
		finally
		{
			if (response != null)
			{
				try
				{
					response.close();
				}
				catch (Exception e)
				{
					LogUtils.e("fission_photo", "url:" + url + "\n Exception:" + e.getMessage());
				}
			}
		}

		// Reached on a non-2xx response, an unparsable or non-zero body code, or an IOException.
		photoMessage.state = BaseMessage.STATE_FAILED;
		sendMessageResult(photoMessage);
	}

	/**
	 * Plain text, photo and system messages are added as they are. A purchase notice produces a
	 * derived paid photo copy plus the notice itself. The cursor is then seeded with the incoming
	 * mid if it is still unset.
	 */
	private void notify(BaseMessage message)
	{
		if (message instanceof com.mimelor.lolly.chat.jsonbean.message.im.TextMessage ||
				message instanceof com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage ||
				message instanceof com.mimelor.lolly.chat.jsonbean.message.SystemMessage)
		{
			addMessageToList(message);//加到列表
		}
		else if (message instanceof com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage)
		{
			com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage purchaseMessage = (com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage) message;
			com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage();
			photoMessage.fillProperty(purchaseMessage.getData());
			photoMessage.sendUserId = AccountSdk.getInstance().getSelfUid();
			photoMessage.toUserId = purchaseMessage.toUserId;
			photoMessage.sendTime = purchaseMessage.sendTime;
			photoMessage.mid = purchaseMessage.getData().get("mid").getAsInt();
			photoMessage.state = BaseMessage.STATE_SUCCESS;
			// With mid -1 there is no existing list entry to change, so the copy is appended.
			// Otherwise the entry with that mid is updated in place.
			if (photoMessage.mid == -1)
			{
				addMessageToList(photoMessage);
				addMessageToList(message);
			}
			else
			{
				updateMessageOfList(photoMessage);
				addMessageToList(message);
			}
		}
		updateOldestMessageId(message.mid);
	}

	/**
	 * Only a sending message can seed the cursor here, and only while it is unset; incoming
	 * messages keep whatever state their bean carries.
	 */
	private void addMessageToList(BaseMessage message)
	{
		if (message.state == BaseMessage.STATE_SENDING && mOldestMessageId == -1)
		{
			mOldestMessageId = message.mid;
		}

		AddMessageEvent event = new AddMessageEvent(message);
		eventSender.sendEvent(event);
	}

	private void updateMessageOfList(BaseMessage message)
	{
		UpdateMessageEvent event = new UpdateMessageEvent(message);
		eventSender.sendEvent(event);
	}

	private void deleteMessageFromList(BaseMessage message)
	{
		DeleteMessageEvent event = new DeleteMessageEvent(message);
		eventSender.sendEvent(event);
	}

	/**
	 * The event carries the message object itself, so listeners see its current mid and state.
	 */
	private void sendMessageResult(BaseMessage message)
	{
		SendMsgResultEvent event = new SendMsgResultEvent(message);
		eventSender.sendEvent(event);
	}

	/**
	 * The upload itself happens elsewhere. Its reply arrives as `EVENT_RESPONSE_UPLOAD_PHOTO` and
	 * is handled by `handleUploadPhotoResultEvent`.
	 */
	private void uploadPhoto(final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage)
	{
		UploadPhotoEvent uploadPhotoEvent = new UploadPhotoEvent(photoMessage);
		eventSender.sendEvent(uploadPhotoEvent);
	}

	/**
	 * Starts as a draft from the logged-in user to this conversation's target, then follows the
	 * insert-then-send path.
	 */
	private void handleSendTextMsgEvent(SendTextMsgEvent event)
	{
		com.mimelor.lolly.chat.jsonbean.message.im.TextMessage textMessage = new com.mimelor.lolly.chat.jsonbean.message.im.TextMessage(
				AccountSdk.getInstance().getLoginUser().getUserId(), mTargetId,
				BaseMessage.STATE_DRAFT, event.getText());
		insertTextMessage(textMessage);
	}

	private void handleSendPhotoMsgEvent(final SendPhotoMsgEvent event)
	{
		final String selfUid = AccountSdk.getInstance().getLoginUser().getUserId();
		final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage(selfUid,
				mTargetId, BaseMessage.STATE_DRAFT, event.getOriginUrl(), event.getCropUrl(), event.getPrice());
		insertPhotoMessage(photoMessage);
	}

	/**
	 * On code 0, the server URLs are written into the local extra under s and o. The photo is then
	 * posted on a new thread because `sendPicMsg` blocks. Any other code reports failure without
	 * posting.
	 */
	private void handleUploadPhotoResultEvent(final UploadPhotoResultEvent event)
	{
		if (event.code == 0)
		{
			JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty("s", event.photoMessage.serverCropUrl);
			jsonObject.addProperty("o", event.photoMessage.serverOriginUrl);
			String extra = jsonObject.toString();
			RongCloudService.getRongCloudService().setMessageExtra(event.photoMessage.mid, extra);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					sendPicMsg(event.photoMessage);
				}
			}).start();
		}
		else
		{
			event.photoMessage.state = BaseMessage.STATE_FAILED;
			sendMessageResult(event.photoMessage);
		}
	}

	/**
	 * Asynchronous paging. Success posts the converted list with code 0; an error posts a null
	 * list with the error code. The cursor moves inside `handleHistoryMessages`.
	 */
	private void handlePageMessageListEvent(final PageMessageListEvent event)
	{
		RongCloudService.getRongCloudService().getHistoryMessages(mTargetId, mOldestMessageId, mPageCount, new IGetHistoryMessageCallback()
		{
			@Override
			public void onSuccess(List<Message> messages)
			{
				List<BaseMessage> messageList = handleHistoryMessages(messages);
				PageMessageListResultEvent resultEvent = new PageMessageListResultEvent(messageList, 0);
				eventSender.sendEvent(resultEvent);

			}

			@Override
			public void onError(int errCode)
			{
				PageMessageListResultEvent resultEvent = new PageMessageListResultEvent(null, errCode);
				eventSender.sendEvent(resultEvent);
			}
		});
	}

	/**
	 * Converts the four known content types and drops the rest. A stored message still marked
	 * sending is shown as failed, so it can be resent. A null or empty input returns an empty list
	 * and leaves the cursor unchanged.
	 */
	private List<BaseMessage> handleHistoryMessages(List<Message> messages){
		List<BaseMessage> messageList = new ArrayList<>();
		if(messages != null){
			BaseMessage lastestMessage = null;
			for (Message message : messages)
			{
				MessageContent messageContent = message.getContent();
				BaseMessage lyMessage = null;
				if (messageContent instanceof TextMessage)
				{
					lyMessage = new com.mimelor.lolly.chat.jsonbean.message.im.TextMessage(message);
				}
				else if (messageContent instanceof PhotoMessage)
				{
					lyMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage(message);
				}
				else if (messageContent instanceof SystemMessage)
				{
					lyMessage = new com.mimelor.lolly.chat.jsonbean.message.SystemMessage(message);
				}
				else if (messageContent instanceof PurchaseMessage)
				{
					lyMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage(message);
				}
				if (lyMessage != null)
				{
					lyMessage.state = (lyMessage.state == BaseMessage.STATE_SENDING) ?
							BaseMessage.STATE_FAILED : lyMessage.state;
					messageList.add(lyMessage);
					if (mOldestMessageId == -1)
					{
						lastestMessage = lyMessage;
					}
				}
				// Runs for skipped types too, so the cursor ends on the batch's last message. If
				// the batch is 30, 29, 28, the cursor becomes 28 and the reversed list is 28, 29,
				// 30.
				mOldestMessageId = message.getMessageId();
			}
			Collections.reverse(messageList);
		}
		return messageList;
	}

	/**
	 * Only seeds an unset cursor; later mids never move it, so paging keeps starting from the
	 * first known id.
	 */
	private void updateOldestMessageId(int mid)
	{
		if (mOldestMessageId == -1)
		{
			mOldestMessageId = mid;
		}
	}

	/**
	 * Only text and photo messages can be resent; other types are ignored.
	 */
	private void handleResendMessageEvent(ReSendMsgEvent event)
	{
		if (event.getMessage() instanceof com.mimelor.lolly.chat.jsonbean.message.im.TextMessage)
		{
			resendTextMessage((com.mimelor.lolly.chat.jsonbean.message.im.TextMessage) event.getMessage());
		}
		else if (event.getMessage() instanceof com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage)
		{
			resendPhotoMessage((com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage) event.getMessage());
		}
	}

	/**
	 * Updates the stored extra with URLs and pay state, then refreshes the list entry. No server
	 * request is made here.
	 */
	private void handlePurchaseMessageEvent(PurchasePhotoMessageEvent event)
	{
		com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage = event.getMessage();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("s", photoMessage.serverCropUrl);
		jsonObject.addProperty("o", photoMessage.serverOriginUrl);
		jsonObject.addProperty("ic", photoMessage.payState);

		String extra = jsonObject.toString();
		RongCloudService.getRongCloudService().setMessageExtra(photoMessage.mid, extra);
		updateMessageOfList(photoMessage);
	}

	/**
	 * Resends by creating a new draft rather than reusing the old message. The old message is
	 * deleted locally and removed from the list only after the new insert succeeds, so a failed
	 * insert leaves it in place. Unlike `insertTextMessage`, the cursor is not touched.
	 */
	private void resendTextMessage(final com.mimelor.lolly.chat.jsonbean.message.im.TextMessage textMessage)
	{
		final com.mimelor.lolly.chat.jsonbean.message.im.TextMessage newTextMessage = new com.mimelor.lolly.chat.jsonbean.message.im.TextMessage(
				AccountSdk.getInstance().getLoginUser().getUserId(), mTargetId,
				BaseMessage.STATE_DRAFT, textMessage.content);
		RongCloudService.getRongCloudService().insertMessage(newTextMessage.toUserId, newTextMessage.toMessageContent(),
				new IInsertMsgCallback()
				{
					@Override
					public void onSuccess(int mid)
					{
						newTextMessage.mid = mid;
						newTextMessage.state = BaseMessage.STATE_SENDING;
						sendMessageResult(newTextMessage);
						sendTextMsg(newTextMessage);

						RongCloudService.getRongCloudService().deleteMessage(textMessage.mid);//删除已有消息
						deleteMessageFromList(textMessage);
					}

					@Override
					public void onFailed()
					{
						sendMessageResult(newTextMessage);
					}
				});
	}

	/**
	 * Carries over the server URLs from the failed message. If either URL is null or empty, the
	 * photo is uploaded again; otherwise the upload is skipped and the photo is posted directly on
	 * a background thread.
	 */
	private void resendPhotoMessage(final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage photoMessage)
	{
		final String selfUid = AccountSdk.getInstance().getLoginUser().getUserId();
		final com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage newPhotoMessage = new com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage(selfUid,
				mTargetId, BaseMessage.STATE_DRAFT, photoMessage.originUrl, photoMessage.cropUrl, photoMessage.price);
		newPhotoMessage.serverCropUrl = photoMessage.serverCropUrl;
		newPhotoMessage.serverOriginUrl = photoMessage.serverOriginUrl;

		RongCloudService.getRongCloudService().insertMessage(newPhotoMessage.toUserId, newPhotoMessage.toMessageContent(),
				new IInsertMsgCallback()
				{
					@Override
					public void onSuccess(int mid)
					{
						newPhotoMessage.mid = mid;
						newPhotoMessage.state = BaseMessage.STATE_SENDING;
						sendMessageResult(newPhotoMessage);

						if (newPhotoMessage.serverOriginUrl == null || newPhotoMessage.serverOriginUrl.equals("")
								|| newPhotoMessage.serverCropUrl == null || newPhotoMessage.serverCropUrl.equals(""))
						{
							uploadPhoto(newPhotoMessage);
						}
						else
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{

									sendPicMsg(newPhotoMessage);
								}
							}).start();
						}

						// Deletion comes after the new message is stored and dispatched, so the
						// conversation always holds one copy.
						RongCloudService.getRongCloudService().deleteMessage(photoMessage.mid);//删除已有消息
						deleteMessageFromList(photoMessage);
					}

					@Override
					public void onFailed()
					{
						sendMessageResult(newPhotoMessage);
					}
				});
	}
}
