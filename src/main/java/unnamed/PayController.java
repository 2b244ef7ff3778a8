/*
 * Routes the outcome of one network request to the UI handler of a BookshelfPurchaseHelper,
 * choosing the message to post by the request type fixed at construction. onData reads header
 * values from an HttpRequest and stores them, and onDataCode turns a reason code into a pair of
 * messages. onError checks the runtime type and fields of the object it receives, posts a matching
 * message, and sometimes updates the helper's requestCode, orderInfo or productId or global
 * AppConfig values. requestType and orderBuilder are fixed per instance, while the helper's fields
 * are shared with the rest of the screen.
 */
package unnamed;

import android.os.Message;

class PayController implements RequestResultListener  {
	
	/**
	 * Supplies an entity through getValue(); onError reads it only in the 23 and 25 branches, and
	 * the 23 branch also hands it to a SubscribeInfo as payload.
	 */
	final ValueHolder orderBuilder;
	/**
	 * Selects the branch in every callback; a value with no case makes onDataCode and onError post
	 * nothing, and onData still saves the user ID.
	 */
	final int requestType;
	/**
	 * Shared helper whose uiHandler receives every message and whose orderInfo, productId and
	 * requestCode fields this listener writes.
	 */
	final BookshelfPurchaseHelper controller;
	
	PayController(final BookshelfPurchaseHelper logic, final int requestType, 
			final ValueHolder orderBuilder) {
		this.controller = logic;
		this.requestType = requestType;
		this.orderBuilder = orderBuilder;
	}
	
	/**
	 * Posts 15, then a type-specific message whose arg1 carries reasonCode; for example
	 * requestType 34 with reasonCode 3 posts 15 and then 23 with arg1 3. Types 25, 34 and 35 share
	 * message 23, and 30 and 33 share 43.
	 */
	@Override
	public void onDataCode(Object obj, int reasonCode) {
		// A reason code of 6 posts nothing for any request type.
		if (reasonCode != 6) {
			switch(requestType) {
			case 11 :
				controller.uiHandler.sendEmptyMessage(15);
				// obtainMessage binds the message to uiHandler, and arg1 is filled before sending
				// so the receiver sees the code.
				Message msg4PayOrderComic = controller.uiHandler.obtainMessage(21);
				msg4PayOrderComic.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4PayOrderComic);
				break;
			case 23 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4FtpComic = controller.uiHandler.obtainMessage(20);
				msg4FtpComic.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4FtpComic);
				break;
			case 25 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4FtpEComic = controller.uiHandler.obtainMessage(23);
				msg4FtpEComic.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4FtpEComic);
				break;
			case 26 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4Volumn = controller.uiHandler.obtainMessage(22);
				msg4Volumn.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4Volumn);
				break;
			case 30 :
			case 33 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4Comic = controller.uiHandler.obtainMessage(43);
				msg4Comic.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4Comic);
				break;
			case 31 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4ComicNew = controller.uiHandler.obtainMessage(44);
				msg4ComicNew.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4ComicNew);
				break;
			case 32 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msg4Refresh = controller.uiHandler.obtainMessage(45);
				msg4Refresh.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msg4Refresh);
				break;
			case 34 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msgComicWholeBook = controller.uiHandler.obtainMessage(23);
				msgComicWholeBook.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msgComicWholeBook);
				break;
			case 35 :
				controller.uiHandler.sendEmptyMessage(15);
				Message msgEcomicWholeBook = controller.uiHandler.obtainMessage(23);
				msgEcomicWholeBook.arg1 = reasonCode;
				controller.uiHandler.sendMessage(msgEcomicWholeBook);
				break;
			default :
				break;
			}
		}
	}

	/**
	 * Reads header values from the request through ClientUtils, using the helper's context.
	 */
	@Override
	public void onData(Object entity) {
		// Any other entity is ignored, and then no user ID is saved.
		if (entity instanceof HttpRequest) {
			HttpRequest httpRequest = (HttpRequest) entity;
			String userID = ClientUtils.getHeaderValue(httpRequest, "userID", 
					controller.context);
			// The user ID is saved for every request type, before the request-type check.
			ClientUtils.saveUserId(userID);
			if (requestType == 23) {
				String productID = ClientUtils.getHeaderValue(httpRequest, "productID", 
						controller.context);
				// Only request type 23 overwrites the helper's productId.
				controller.productId = productID;
			}
		}
	}

	/**
	 * A null argument posts nothing, and a request type with no case is ignored; otherwise the
	 * object is matched first by requestType and then by its runtime type.
	 */
	@Override
	public void onError(Object exceptionFromHttp) {
		if (exceptionFromHttp != null) {
			switch (requestType) {
			
			case 11 :
				// Only a ComicInfo is posted as message 5. Anything else posts 15 followed by 19.
				if (exceptionFromHttp instanceof ComicInfo) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
				} else {
					controller.uiHandler.sendEmptyMessage(15);
					controller.uiHandler.sendEmptyMessage(19);
				}
				break;
				
			case 23 : {
				if (exceptionFromHttp instanceof SubscribeInfo) {
					SubscribeInfo purchaseRecord = (SubscribeInfo) exceptionFromHttp;

					// A null productId or "1001" goes to the status branch below (requestCode 103,
					// message 24) before the description is looked at.
					if (purchaseRecord.productId != null && !"1001".equals(purchaseRecord.productId)) {
						if (purchaseRecord.description != null) {
							// orderInfo is refreshed from orderBuilder before recordPurchase, so
							// the chapter and content IDs come from the current order.
							controller.orderInfo = orderBuilder.getValue();
							// The store is opened and closed around one recordPurchase call; the
							// whitelistState it records is the global value that the 36 branch of
							// this method can set.
							PurchaseStore comicDao = new PurchaseStore(controller.context);
							comicDao.recordPurchase(controller.orderInfo.chapterId,
									controller.orderInfo.contentId, (AppConfig.whitelistState));
							comicDao.close();
							// The chapter list is reloaded before the local or remote path is
							// chosen, so it runs on both paths.
							controller.loadChapterList();
							// In local mode the description becomes the chapter callback's
							// download URL. Otherwise it is attached to orderInfo and sent as
							// message 10.
							if (BookshelfPurchaseHelper.isLocalMode) {
								controller.chapterCallback.downloadUrl = purchaseRecord.description;
								// startTask(true) runs only after the callback has been dispatched
								// with the new description.
								controller.callbackHolder.persistTask(controller.chapterCallback, "");
								controller.chapterCallback.startTask(true);
							} else {
								controller.hideLoading(false);
								Message msg = new Message();
								msg.what = 10;
								controller.orderInfo.link = purchaseRecord.description;
								msg.obj = controller.orderInfo;
								controller.uiHandler.sendMessage(msg);
							}
						} else if (purchaseRecord.comic != null && purchaseRecord.productId != null
								&& purchaseRecord.description == null) {
							// Reached when the description is null but a comic is present. The
							// record carries orderBuilder as its payload when it is posted as 11.
							controller.hideLoading(false);
							purchaseRecord.setPayload(orderBuilder);
							Message msg = new Message();
							msg.what = 11;
							msg.obj = exceptionFromHttp;
							controller.uiHandler.sendMessage(msg);
						} else {
							// A null description with no comic posts 12 without hiding loading.
							controller.uiHandler.sendEmptyMessage(12);
						}
					} else {
						controller.hideLoading(false);
						controller.requestCode = 103;
						controller.uiHandler.sendEmptyMessage(24);
					}
				} else {
					// Any type other than SubscribeInfo posts 19, and loading is not hidden on
					// this path.
					controller.uiHandler.sendEmptyMessage(19);
				}
				break;
			}
				
			case 25 : {
				// Loading is hidden first, whatever type arrives.
				controller.hideLoading(false);
				if (exceptionFromHttp instanceof ResourceEntry) {
					ResourceEntry orderStatus = (ResourceEntry) exceptionFromHttp;
					// Both url and name are needed. If either is missing, message 19 is
					// posted, the same as for a wrong type.
					if (orderStatus.url != null && orderStatus.name != null) {
						Message msg = new Message();
						msg.what = 13;
						// The entity from orderBuilder gets the response's name as its link. url
						// is only compared against status codes.
						DownloadParams taskEntity = orderBuilder.getValue();
						taskEntity.link = orderStatus.name;
						msg.obj = taskEntity;
						// Three known codes each send message 13 with a distinct arg1. Any other
						// code posts 14, and the built message is dropped.
						if ("000000".equals(orderStatus.url)) {
							msg.arg1 = 2131165274;
							controller.uiHandler.sendMessage(msg);
						} else if ("500031".equals(orderStatus.url)) {
							msg.arg1 = 2131165275;
							controller.uiHandler.sendMessage(msg);
						} else if ("500056".equals(orderStatus.url)) {
							msg.arg1 = 2131165276;
							controller.uiHandler.sendMessage(msg);
						} else {
							controller.uiHandler.sendEmptyMessage(14);
						}
					} else {
						controller.uiHandler.sendEmptyMessage(19);
					}
				} else {
					controller.uiHandler.sendEmptyMessage(19);
				}
				break;
			}
			
			case 26 : {
				// Message 15 goes first whatever the type. A non-ComicInfo gets 18 with no
				// payload.
				controller.uiHandler.sendEmptyMessage(15);
				if (exceptionFromHttp instanceof ComicInfo) {
					Message msg = new Message();
					msg.what = 17;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 18;
					controller.uiHandler.sendMessage(msg);
				}
				break;
			}
			
			// A ChapterGroup is posted as 26; anything else posts 27 with a fixed text in obj.
			// Cases 28 and 29 follow the same pattern with SearchResult (28) and
			// AdvertisementResponse (29).
			case 27 : {
				if (exceptionFromHttp instanceof ChapterGroup) {
					Message msg = new Message();
					msg.what = 26;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				
				Message msg = new Message();
				msg.what = 27;
				msg.obj = "\u6570\u636e\u8fd4\u56de\u5931\u8d25";
				controller.uiHandler.sendMessage(msg);
				break;
			}
			
			case 28 : {
				if (exceptionFromHttp instanceof SearchResult) {
					Message msg = new Message();
					msg.what = 28;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				Message msg = new Message();
				msg.what = 27;
				msg.obj = "\u6570\u636e\u8fd4\u56de\u5931\u8d25";
				controller.uiHandler.sendMessage(msg);
				break;
			}
			
			case 29 : {
				if (exceptionFromHttp instanceof AdvertisementResponse) {
					Message msg = new Message();
					msg.what = 29;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				
				Message msg = new Message();
				msg.what = 27;
				msg.obj = "\u6570\u636e\u8fd4\u56de\u5931\u8d25";
				controller.uiHandler.sendMessage(msg);
				break;
			}
			
			// Unlike case 33, a non-BookData object is still posted, as message 43.
			case 30 : {
				controller.hideLoading(false);
				if (exceptionFromHttp instanceof BookData) {
					BookData orderStatus = (BookData) exceptionFromHttp;
					// A name of "000001" sets requestCode 104 and posts 24 in place of the book
					// data.
					if ("000001".equals(orderStatus.name)) {
						controller.requestCode = 104;
						controller.uiHandler.sendEmptyMessage(24);
					} else {
						Message msg = new Message();
						msg.what = 38;
						msg.obj = exceptionFromHttp;
						controller.uiHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 43;
					msg.obj = exceptionFromHttp;
					controller.uiHandler.sendMessage(msg);
				}
				break;
			}
			
			case 31: {
				// A non-ResourceEntry is dropped with no message, and loading is not hidden in
				// this branch.
				if (!(exceptionFromHttp instanceof ResourceEntry)) {
					break;
				}
				ResourceEntry orderStatus = (ResourceEntry) exceptionFromHttp;
				// A null url ends in message 44, the same as an unknown code.
				if (orderStatus.url == null) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 44;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				// 500031 and 000000 both post 39. Two further codes post a what equal to the
				// code's numeric value, so "01557301" gives 1557301.
				if ("500031".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 39;
					controller.uiHandler.sendMessage(msg);
				} else if ("000000".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 39;
					controller.uiHandler.sendMessage(msg);
				} else {
					if ("01557301".equals(orderStatus.url)) {
						Message msg = new Message();
						msg.obj = exceptionFromHttp;
						msg.what = 1557301;
						controller.uiHandler.sendMessage(msg);
					} else {
						if ("01557944".equals(orderStatus.url)) {
							Message msg = new Message();
							msg.obj = exceptionFromHttp;
							msg.what = 1557944;
							controller.uiHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = exceptionFromHttp;
							msg.what = 44;
							controller.uiHandler.sendMessage(msg);
						}
					}
				}
				break;
			}
			// Same shape as 31, but the success codes are 500021 and 000000 (message 40), and a
			// null or any other url posts 45.
			case 32: {
				if (!(exceptionFromHttp instanceof ResourceEntry)) {
					break;
				}
				ResourceEntry orderStatus = (ResourceEntry) exceptionFromHttp;
				if (orderStatus.url == null) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 45;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				if ("500021".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;

					msg.what = 40;

					controller.uiHandler.sendMessage(msg);
				} else if ("000000".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 40;
					controller.uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 45;
					controller.uiHandler.sendMessage(msg);
				}
				break;
			}
			// Same as case 30 except that success posts 47 and a non-BookData posts nothing.
			case 33: {
				controller.hideLoading(false);
				if (exceptionFromHttp instanceof BookData) {
					BookData orderStatus = (BookData) exceptionFromHttp;
					if ("000001".equals(orderStatus.name)) {
						controller.requestCode = 104;
						controller.uiHandler.sendEmptyMessage(24);
					} else {
						Message msg = new Message();
						msg.what = 47;
						msg.obj = exceptionFromHttp;
						controller.uiHandler.sendMessage(msg);
					}
				}
				break;
			}
			case 34 : {
				// Loading is hidden even when a non-ResourceEntry response is then dropped.
				controller.hideLoading(false);
				if (!(exceptionFromHttp instanceof ResourceEntry))
					break;
				
				ResourceEntry orderStatus = (ResourceEntry) exceptionFromHttp;
				if (orderStatus.url == null) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 49;
					controller.uiHandler.sendMessage(msg);
					break;
				}
				
				// 500031 posts 50 and 000000 posts 48, so the two codes are told apart here. In
				// case 35 both post 51, and a null or other url posts 49.
				if ("500031".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 50;
					controller.uiHandler.sendMessage(msg);
				} else if ("000000".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 48;
					controller.uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 49;
					controller.uiHandler.sendMessage(msg);
				}
				break;
			}
			// Same shape as 34: 500031 and 000000 both post 51, and a null or unknown url posts
			// 52.
			case 35 : {
				controller.hideLoading(false);
				if (!(exceptionFromHttp instanceof ResourceEntry))
					break;
				
				ResourceEntry orderStatus = (ResourceEntry) exceptionFromHttp;
				if (orderStatus.url == null) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 52;
					controller.uiHandler.sendMessage(msg);
					break;
				}

				if ("500031".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 51;
					controller.uiHandler.sendMessage(msg);
				} else if ("000000".equals(orderStatus.url)) {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 51;
					controller.uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.obj = exceptionFromHttp;
					msg.what = 52;
					controller.uiHandler.sendMessage(msg);
				}
				break;
			}
			
			case 36: {
				if(exceptionFromHttp instanceof PlaySource) {
					PlaySource playSource = (PlaySource) exceptionFromHttp;
					// Global state changes only when the result code is "000000" and
					// the billing number (title) is non-null. No UI message is sent.
					if(playSource != null && playSource.source != null && playSource.source.key != null
							&& "000000".equals(playSource.source.key) 
							&& playSource.title != null) {
						// This is the value the 23 branch passes to recordPurchase.
						AppConfig.whitelistState = playSource.title;
						// The flag is only ever set to true here; nothing in this file clears it.
						AppConfig.isDownloading = true;
					}
				}
				break;
			}
			
			default :
				break;
			}
		}
	}
}
