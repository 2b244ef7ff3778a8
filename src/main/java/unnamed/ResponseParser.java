/*
 * Parses an XML server response from an InputStream with the DOM API and hands one or more result
 * objects to a RequestResultListener. parse reads the stream into text, builds a document, and
 * picks a reader from the request's response type, from the root element's name, or from the name
 * of each child of the root; each reader walks the DOM and fills a model object, often with lists
 * of HashMaps. Parsed results, successes included, reach the listener through onError, while read
 * and parse failures use onDataCode with code 5. For Node trees, readNode recurses and shapes its
 * return value from each node's type attribute and the responseType given to the constructor; with
 * responseType 1 it instead collects nodes into the public leafNodes and branchNodes lists, which
 * parse stores on the application object. Some readers also write shared static state, namely
 * AppConfig fields and the PlayerMode singleton, and the language field carries over between
 * readContentField calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtevex.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *\u89e3\u6790\u670d\u52a1\u5668\u8fd4\u56de\u7684\u6570\u636e.
 */
public class ResponseParser {
	/**
	 * Attached to the TaskInfo built for a GetChapterListRsp element, and used nowhere else in
	 * this class.
	 */
	private HttpRequest httpRequest;
	/**
	 * May be null, in which case the update-info branch in parse is never taken and dispatch goes
	 * by element names alone.
	 */
	private ApiRequest request;
	/**
	 * May be null: every delivery in parse checks it first, so with no listener the response is
	 * still parsed and side effects such as AppConfig writes and the cached node lists still
	 * happen, but no result is reported.
	 */
	private final RequestResultListener callback;
	/**
	 * Fixed for the life of the instance. readNode switches on it together with each node's type
	 * to decide whether to return the node, its child results, a wrapping list, or nothing; value
	 * 1 switches to collecting nodes into leafNodes and branchNodes.
	 */
	private final int responseType;
	/**\u4e0a\u4e0b\u6587.*/
	private Context context;
	/**
	 * Last value read from a language element by readContentField. Being an instance field, it
	 * persists from one name or description element to the next, and across parse calls on the
	 * same parser, until another language element replaces it.
	 */
	private String language = null;
	/**
	 * readNode adds to these lists only when responseType is 1. Nothing in this class clears them,
	 * so a second parse on the same instance appends to the nodes of the first run.
	 */
	public  ArrayList leafNodes = new ArrayList();
	public  ArrayList branchNodes = new ArrayList();

	/**
	 * @param context \u4e0a\u4e0b\u6587.
	 * @param responseType  \u7c7b\u578b.
	 */
	public ResponseParser(Context context,HttpRequest httpRequest, ApiRequest  request,RequestResultListener callback, int responseType) {
		// Only stores the arguments; nothing is parsed until parse is called, and no argument is
		// checked for null here.
		this.httpRequest = httpRequest;
		this.request = request;
		this.context=context;
		this.callback = callback;
		this.responseType = responseType;
	}

	/**
	 *\u89e3\u6790\u6570\u636e\u6d41
	 * @param inputStream \u89e3\u6790\u7684\u8f93\u5165
	 */
	public void parse(InputStream inputStream, String encoding, boolean validData) {
		// DocumentBuilderFactory.newInstance returns a new factory on each call, so the feature
		// settings below apply only to this parse.
		DocumentBuilderFactory factory=null;
		factory=DocumentBuilderFactory.newInstance();
		// \u7981\u6b62\u5916\u90e8\u5b9e\u4f53\uff0c\u4e0d\u652f\u6301\u65f6\u5ffd\u7565
		try {
			// Both setFeature calls share one try, so if the first one throws, the second is never
			// attempted.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
		// Declared outside the try so the null check after it can see the result; it stays null if
		// any step below throws.
		Element rootElement = null;
		try {
			// The response is turned into a String first so its text can be rewritten before the
			// XML parser sees it.
			String responseData = IoUtils.readToString(inputStream);
			// The two entity references are replaced in the raw text, before parsing, so the
			// parser receives literal double-quote and apostrophe characters in their place; for
			// example the text a &quot;b&quot; reaches the parser as a "b". Other references such
			// as &amp; are left for the parser to resolve.
			responseData = responseData.replace("&quot;","\"").replace("&apos;", "'");

			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			// The builder comes from the factory configured above, and the rewritten text, not the
			// original stream, is what gets parsed.
			Document document = documentBuilder.parse(IoUtils.toInputSource(responseData));

			rootElement = document.getDocumentElement();
		} catch (Exception e) {
			// Any failure while reading, building the parser or parsing lands here and is reported
			// as onDataCode with null and 5. Exceptions thrown later, while the tree is walked,
			// are outside this try and propagate out of parse.
			e.printStackTrace();
			if (callback != null) {
				callback.onDataCode(null, 5);
			}
			return;
		}
		// Reported with the same code 5 as a parse failure, so the listener cannot tell the two
		// cases apart.
		if (rootElement == null) {
			if (callback != null) {
				callback.onDataCode(null, 5);
			}
			return;
		}

		NodeList childNodes = rootElement.getChildNodes();
		// A root element with no child nodes at all is reported through onError with null, unlike
		// the code 5 paths above; whitespace between tags counts as a text child, so this fires
		// for an empty root such as <root/>.
		if (childNodes == null || childNodes.getLength() <= 0) {
			if (callback != null) {
				callback.onError(null);
			}
			return;
		}
		// When request reports 0x11 from getResponseType, the whole response is read as update info
		// before any element name is looked at.
		if (request != null && request.getResponseType() == 0x11) {
			// readUpdateInfo gets the root's full child list and recurses into versionFile itself;
			// the UpdateInfo is delivered even when none of the expected elements were present,
			// with its fields left as the new instance holds them.
			UpdateInfo updateInfo = new UpdateInfo();
			readUpdateInfo(childNodes, updateInfo);
			if (callback != null) {
				callback.onError(updateInfo);
			}
			return;
		}

		// Walks the root's children in document order. Text nodes and childless elements are
		// passed over; branches that end with return stop the walk after one callback, while
		// branches that end with continue let later siblings produce further callbacks in the same
		// parse.
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			// Elements with no content, such as <x/>, are skipped even when they carry attributes,
			// so they can never trigger any branch below.
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}

			// rootNode is a direct child of the root element, so parentName is the root element's
			// name; the checks on it below dispatch on the kind of response as a whole and fire at
			// the first child that survives the skips above.
			Node parentNode = rootNode.getParentNode();
			String parentName = parentNode.getNodeName();

			if ("QueryCategoryContentsRsp".equals(parentName)) {
				ComicInfo comicInfo = new ComicInfo();
				// Most root-name readers are given the root's whole childNodes list rather than
				// the current child, so they see every element of the response, including any
				// before the child that triggered them.
				readCategoryContents(childNodes, comicInfo);

				if (callback != null) {
					callback.onError(comicInfo);
				}
				return;
			}

			if ("WorksRecommendedRsp".equals(parentName)) {
				SearchResult searchResult = new SearchResult();
				readWorksRecommended(childNodes, searchResult);

				if (callback != null) {
					callback.onError(searchResult);
				}
				return;
			}

			if ("AdvertisementRsp".equals(parentName)) {
				AdvertisementResponse advertisementResponse =
						new AdvertisementResponse();
				readAdvertisements(childNodes, advertisementResponse);
				if (callback != null) {
					callback.onError(advertisementResponse);
				}
				return;
			}

			if ("SubScriptionListRsp".equals(parentName)) {
				ChapterGroup group = new ChapterGroup();
				readSubscriptionList(childNodes, group);
				if (callback != null) {
					callback.onError(group);
				}
				return;
			}

			if ("FeedbackRsp".equals(parentName)) {
				LinkInfo linkInfo = new LinkInfo();
				readFeedback(childNodes, linkInfo);
				if (callback != null) {
					callback.onError(linkInfo);
				}
				return;
			}

			if ("AuthenticateUserRsp".equals(parentName)) {
				AuthenticateUserResponse authenticateUser = new AuthenticateUserResponse();
				readAuthenticateUser(childNodes, authenticateUser);
				if (callback != null) {
					callback.onError(authenticateUser);
				}
				return;
			}

			if ("SubscribeAuthenticationRsp".equals(parentName)) {
				SubscribeInfo subscribeInfo = new SubscribeInfo();
				readSubscribeAuthentication(childNodes, subscribeInfo);
				if (callback != null) {
					callback.onError(subscribeInfo);
				}
				return;
			}

			if ("whiteListNumberRsp".equals(parentName)) {
				PlaySource whiteListNumber = new PlaySource();
				readWhiteListNumber(childNodes, whiteListNumber);
				if (callback != null) {
					callback.onError(whiteListNumber);
				}
				return;
			}

			if ("SubscribeProductRsp".equals(parentName)) {
				ResourceEntry subscribeRsp = new ResourceEntry();
				readSubscribeProduct(childNodes, subscribeRsp);
				if (callback != null) {
					callback.onError(subscribeRsp);
				}
				return;
			}

			if ("UnsubscribeProductRsp".equals(parentName)) {
				ResourceEntry subscribeRsp = new ResourceEntry();
				// Unlike its neighbours, this reader is given the current child and reads that
				// child's own children, so resultCode, resultMessage and dmhUrl must sit inside
				// the first non-empty child of the root.
				readSubscribeProductResult(rootNode, subscribeRsp);
				if (callback != null) {
					callback.onError(subscribeRsp);
				}
				return;
			}

			if ("LastPageRecommendRsp".equals(parentName)) {
				AdjacentChapters chapterInfo = new AdjacentChapters();
				readLastPageRecommend(childNodes, chapterInfo);
				if (callback != null) {
					callback.onError(chapterInfo);
				}
				return;
			}

			if ("ComboPackage3A5Rsp".equals(parentName)) {
				BookData bookData = new BookData();
				// Also given only the current child; resultCode, resultMessage and ComboPackage
				// are looked for among its children, one level below the root's children.
				readComboPackage(rootNode, bookData);
				if (callback != null) {
					callback.onError(bookData);
				}
				return;
			}

			// From here on the branches test the child's own name. A Node child is handled once
			// and ends the walk, whatever siblings follow it.
			if ("Node".equals(nodeName)) {
				// The fresh NodeInfo receives this element's attributes and known fields inside
				// readNode; the shape of the returned value depends on the node's type and on
				// responseType.
				Object result = readNode(rootNode, new NodeInfo(), 0);
				if (responseType == 1) {
					// Both lists must be non-empty: with responseType 1, readNode adds type 4
					// nodes to leafNodes and type 5 nodes to branchNodes, so a tree lacking either
					// type is reported as onError with null.
					if (leafNodes.size() == 0 || branchNodes.size() == 0) {
						if (callback != null) {
							callback.onError(null);
						}
						return;
					}
					//\u5b58\u50a8\u7ed3\u70b9\u4fe1\u606f.
					MyApplication app = (MyApplication) ((Activity)context).getApplication();
					app.setCachedListA(leafNodes);
					app.setCachedListB(branchNodes);
					if (callback != null) {
						// Success in this mode is signalled with the Integer 0 rather than the
						// parsed tree; the nodes are reached through the application object.
						callback.onError(0);
					}
					return;
				}
				if (callback != null) {
					// For other response types the raw readNode result, which may be null, is
					// delivered as it is.
					callback.onError(result);
				}
				return;
			}
			if ("ContentInfoList".equals(nodeName)) {
				// readContentInfoList only writes static AppConfig fields and the PlayerMode
				// singleton, so the callback gets the Integer 0 and must read those globals for
				// the data.
				readContentInfoList(rootNode);
				if (callback != null) {
					callback.onError(0);
				}
				continue;
			}
			if ("Resource".equals(nodeName)) {
				ResourceInfo resInfo = new ResourceInfo();
				// Fields and chapter lists from this element and all its nested containers are
				// merged into the one ResourceInfo.
				readResource(rootNode, resInfo);
				if (callback != null) {
					callback.onError(resInfo);
				}
				continue;
			}
			if ("GetConsumeHistoryListRsp".equals(nodeName)) {
				ChapterInfo historyChapters = new ChapterInfo();
				// Consume records and totals from this element and a nested ConsumeRecordList end
				// up in one ChapterInfo.
				readConsumeHistory(rootNode, historyChapters);
				if (callback != null) {
					callback.onError(historyChapters);
				}
				continue;
			}
			if ("GetCatalogSubscriptionListRsp".equals(nodeName)) {
				ResultItem catalogSubscriptions = new ResultItem();
				readCatalogSubscription(rootNode, catalogSubscriptions);
				if (callback != null) {
					callback.onError(catalogSubscriptions);
				}
				continue;
			}
			if ("GetChapterListRsp".equals(nodeName)) {
				TaskInfo chapterListInfo = new TaskInfo();
				// readChapterList also follows nested volume and chapter containers, adding every
				// ChapterInfo map to entries.
				readChapterList(rootNode, chapterListInfo);
				if (callback != null) {
					// The HTTP request is attached only when there is a callback to receive the
					// result.
					chapterListInfo.request = httpRequest;
					callback.onError(chapterListInfo);
				}
				continue;
			}
			// currentBook elements are passed over on purpose so they do not fall through to the
			// pay-info reader below, which would end the walk.
			if ("currentBook".equals(nodeName)) {
				continue;
			}
			if ("PluginsUpdate".equals(nodeName)) {
				UpdateInfo updateInfo = new UpdateInfo();
				// Only version and NoUpdate change the UpdateInfo that is delivered here.
				readPluginsUpdate(rootNode, updateInfo);
				if (callback != null) {
					callback.onError(updateInfo);
				}
				continue;
			}
			if ("message".equals(nodeName)) {
				// message, AddUserBookmark and leaveWord are each reduced to their text by
				// readTextResult and delivered as a String.
				String message = readTextResult(rootNode);
				if (callback != null) {
					callback.onError(message);
				}
				continue;
			}
			if ("AddUserBookmark".equals(nodeName)) {
				String bookmarkResult = readTextResult(rootNode);
				if (callback != null) {
					callback.onError(bookmarkResult);
				}
				continue;
			}
			if ("leaveWord".equals(nodeName)) {
				String leaveWordResult = readTextResult(rootNode);
				if (callback != null) {
					callback.onError(leaveWordResult);
				}
				continue;
			}

			// Any other child name falls through to here. The pay reader is given the root
			// element, not the current child, so it searches the whole response, and the return
			// ends the walk, so later siblings such as a message element are never reached.
			ChapterEvent payTip = new ChapterEvent();
			readPayInfo(rootElement, payTip, 0);
			if (callback != null) {
				callback.onError(payTip);
			}
			return;
		}
	}

	/**
	 * \u83b7\u5f97\u7ae0\u8282\u6807\u9898\u4fe1\u606f\u7684\u65b9\u6cd5.
	 * @param chapterTitle \u7ae0\u8282\u6807\u9898\u4fe1\u606f
	 * @return \u7c7b\u4f3c\u4e8e\u7b2c3\u8bdd
	 */
	public static String chapterTitle(String chapterTitle){
		// Takes the first "[...]" group as the chapter number and keeps the second group with its
		// brackets. For example "[003][x]" gives start 0, end 4, chapterNumber "003" and part "[x]". The
		// result is the fixed prefix, then "3", the fixed suffix, then "[x]".
		int start = chapterTitle.indexOf("[",-1+1);
		int end = chapterTitle.indexOf("]", start+1);
		int start2 = chapterTitle.indexOf("[", end+1);
		int end2 = chapterTitle.indexOf("]", start2+1);
		// With no opening bracket start is -1 and the number is taken from index 0 up to the first
		// ], so "12]" gives "12"; with no ] at all, end is -1 and substring throws
		// StringIndexOutOfBoundsException.
		String chapterNumber = chapterTitle.substring(start+1, end);
		String part = "";
		// The second group is kept only when a second [ follows the first ]. If that [ has no
		// closing ], end2 is -1, so the substring would end at index 0, before start2, and throws.
		if((start2!=-1)){
			part = chapterTitle.substring(start2, end2+1);
		}
		int i=0;
		String match = "0";
		// Skips leading zeros one character at a time; i stops at the first non-zero character, so
		// "010" keeps "10". A number made only of zeros, or an empty one from "[]", runs i past
		// the end and the substring call throws StringIndexOutOfBoundsException.
		do{
			match = chapterNumber.substring(i, i+1);
			if(match.equals("0")) i++;
		}while(match.equals("0"));
		return "\u7b2c"+chapterNumber.substring(i)+"\u8bdd"+part;
	}

	/**
	 * \u53bb\u6389\u524d\u5bfc0\u7684\u65b9\u6cd5.
	 * @return \u53bb\u6389\u524d\u5bfc0\u7684\u5b57\u7b26\u4e32
	 */
	public static String stripLeadingZeros(String text){
		// Same loop as in chapterTitle: "0042" advances i to 2 and returns "42". The input must
		// hold at least one non-zero character, since an empty or all-zero string makes
		// substring(i, i+1) run past the end and throw.
		int i=0;
		String match = "0";
		do{
			match = text.substring(i, i+1);
			if(match.equals("0")) i++;
		}while(match.equals("0"));
		return text.substring(i);
	}

	/**
	 *\u89e3\u6790\u66f4\u65b0\u4fe1\u606f
	 * @param childNodes \u8282\u70b9\u5b69\u5b50\u7684\u7ed3\u70b9.
	 * @param updateInfo  \u66f4\u65b0\u7684\u4fe1\u606f.
	 */
	private void readUpdateInfo(NodeList childNodes, UpdateInfo updateInfo) {
		// An empty element is skipped and leaves its field as it was. Values are stored untrimmed.
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();

			// Fields are overwritten on each match, so if a name appears more than once, at the
			// top level or inside versionFile, the last one in document order wins.
			if ("resultCode".equals(nodeName)) {
				updateInfo.status = nodeValue;
			} else if ("resultMsg".equals(nodeName)) {
				updateInfo.resultMessage = nodeValue;
			} else if ("versionFile".equals(nodeName)) {
				// versionFile is read by this same method on its own children, so path, descript,
				// version and fileSize nested there fill the same UpdateInfo as top-level ones.
				readUpdateInfo(rootNode.getChildNodes(), updateInfo);
			} else if ("path".equals(nodeName)) {
				updateInfo.url = nodeValue;
			} else if ("descript".equals(nodeName)) {
				updateInfo.message = nodeValue;
			} else if ("version".equals(nodeName)) {
				updateInfo.remoteVersion = nodeValue;
			} else if ("fileSize".equals(nodeName)) {
				updateInfo.sizeText = nodeValue;
			}
		}
	}

	/**
	 * Reads a result element into a pair, with resultCode as key and resultMessage as value, both
	 * trimmed; any other child is ignored.
	 */
	private void readResultInfo(Node rootNode, KeyValuePair resultInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		// Logs the child count, whitespace text nodes included, at error level under the tag debug
		// on every call.
		Log.e("debug", "paserProductInfo >> nodeList.size:" + childNodes.getLength());
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				resultInfo.key = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				resultInfo.value = nodeValue;
			}
		}
	}

	/**
	 * Used directly for UnsubscribeProductRsp and, from readSubscribeProduct, for a nested result
	 * element; in the second case it writes into the same ResourceEntry, so its resultCode and
	 * resultMessage replace any values set earlier at the outer level.
	 */
	private void readSubscribeProductResult(Node rootNode, ResourceEntry subscribeProductRsp) {
		NodeList childNodes = rootNode.getChildNodes();
		Log.e("debug", "paserProductInfo >> nodeList.size:" + childNodes.getLength());
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("dmhUrl".equals(nodeName)) {
				// The URL text is joined from every child node of dmhUrl rather than taken from
				// the first child, because the parser can split one value into several nodes, such
				// as a text node followed by a CDATA section; children whose value is null, like
				// nested elements, add nothing. The joined text is not trimmed.
				NodeList textNodes = child.getChildNodes();
				StringBuffer contentName = new StringBuffer();
				for (int n = 0; n < textNodes.getLength(); n++) {
					String val = textNodes.item(n).getNodeValue();
					if (val != null) {
						contentName.append(val);
					}
				}
				subscribeProductRsp.name = contentName.toString();
			} else if ("resultCode".equals(nodeName)) {
				subscribeProductRsp.url = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				subscribeProductRsp.cover = nodeValue;
			}
		}
	}

	/**
	 * Reads billingNumber into title, virtualNumber into path and a nested result element into
	 * source, with trimmed values, all from the root's children.
	 */
	private void readWhiteListNumber(NodeList childNodes, PlaySource whiteListNumber) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("billingNumber".equals(nodeName)) {
				whiteListNumber.title = nodeValue;
			} else if ("virtualNumber".equals(nodeName)) {
				whiteListNumber.path = nodeValue;
			} else if ("result".equals(nodeName)) {
				// A fresh KeyValuePair is built for each result element, so with two result
				// elements the later one replaces the source.
				KeyValuePair resultItem = new KeyValuePair();
				readResultInfo(rootNode, resultItem);
				whiteListNumber.source = resultItem;
			}
		}
	}

	/**
	 * Reads a subscribe response into one ResourceEntry: resultCode to url, resultMessage to
	 * cover, cpProductID to summary, cpResidaul to author and the joined dmhUrl text to name; a
	 * nested result element is read by readSubscribeProductResult into the same entry.
	 */
	private void readSubscribeProduct(NodeList childNodes, ResourceEntry subscribeProductRsp) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			// Joined the same way as in readSubscribeProductResult, so text split across several
			// nodes is kept whole.
			if ("dmhUrl".equals(nodeName)) {
				NodeList textNodes = rootNode.getChildNodes();
				StringBuffer contentName = new StringBuffer();
				for (int n = 0; n < textNodes.getLength(); n++) {
					String val = textNodes.item(n).getNodeValue();
					if (val != null) {
						contentName.append(val);
					}
				}
				subscribeProductRsp.name = contentName.toString();
			} else if ("resultCode".equals(nodeName)) {
				subscribeProductRsp.url = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				subscribeProductRsp.cover = nodeValue;
			} else if ("cpProductID".equals(nodeName)) {
				subscribeProductRsp.summary = nodeValue;
			} else if ("cpResidaul".equals(nodeName)) {
				subscribeProductRsp.author = nodeValue;
			} else if ("result".equals(nodeName)) {
				readSubscribeProductResult(rootNode, subscribeProductRsp);
			}
		}
	}

	/**
	 * Maps resultCode to productId, resultMsg to price and the joined text of PlayUrl to
	 * description; each of the three nested subscribe blocks gets a fresh object filled by its own
	 * reader.
	 */
	private void readSubscribeAuthentication(NodeList childNodes, SubscribeInfo subscribeRsp) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				subscribeRsp.productId = nodeValue;
			} else if ("resultMsg".equals(nodeName)) {
				subscribeRsp.price = nodeValue;
			} else if ("PlayUrl".equals(nodeName)) {
				NodeList textNodes = rootNode.getChildNodes();
				StringBuffer contentName = new StringBuffer();
				for (int n = 0; n < textNodes.getLength(); n++) {
					String val = textNodes.item(n).getNodeValue();
					if (val != null) {
						contentName.append(val);
					}
				}
				subscribeRsp.description = contentName.toString();
			} else if ("SubscribeComic".equals(nodeName)) {
				// Each sub-reader fills the new instance it is given and returns it, so a repeated
				// SubscribeComic element replaces the earlier object rather than merging into it.
				subscribeRsp.comic = readSubscribeComic(rootNode.getChildNodes(), new SubscribeComic());
			} else if ("SubscribeComicSeries".equals(nodeName)) {
				subscribeRsp.series = readSubscribeComicSeries(rootNode.getChildNodes(), new SubscribeComicSeries());
			} else if ("SubscribeComboPackage".equals(nodeName)) {
				subscribeRsp.combo = readSubscribeComboPackage(rootNode.getChildNodes(), new SubscribeComboPackage());
			}
		}
	}

	/**
	 * Copies five known children through the setters, with trimmed values; any other child is
	 * ignored and a repeated child keeps its last value.
	 */
	private SubscribeComic readSubscribeComic(NodeList comic, SubscribeComic subscribeComic) {
		for (int i = 0; i < comic.getLength(); i++) {
			Node rootNode = comic.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("contentCode".equals(nodeName)) {
				subscribeComic.setContentCode(nodeValue);
			} else if ("gamePointMsg".equals(nodeName)) {
				subscribeComic.setGamePointMsg(nodeValue);
			} else if ("price".equals(nodeName)) {
				subscribeComic.setPrice(nodeValue);
			} else if ("productID".equals(nodeName)) {
				subscribeComic.setProductId(nodeValue);
			} else if ("isPoint".equals(nodeName)) {
				subscribeComic.setIsPoint(nodeValue);
			}
		}
		return subscribeComic;
	}

	/**
	 * Same shape as readSubscribeComic without contentCode: point message, price, product id and
	 * point flag.
	 */
	private SubscribeComicSeries readSubscribeComicSeries(NodeList comic, SubscribeComicSeries subscribeComicSeries) {
		for (int i = 0; i < comic.getLength(); i++) {
			Node rootNode = comic.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("gamePointMsg".equals(nodeName)) {
				subscribeComicSeries.setGamePointMsg(nodeValue);
			} else if ("price".equals(nodeName)) {
				subscribeComicSeries.setPrice(nodeValue);
			} else if ("productID".equals(nodeName)) {
				subscribeComicSeries.setProductId(nodeValue);
			} else if ("isPoint".equals(nodeName)) {
				subscribeComicSeries.setIsPoint(nodeValue);
			}
		}
		return subscribeComicSeries;
	}

	/**
	 * Reads the combo package's description, price, product id, name and default description
	 * through setters, with trimmed values.
	 */
	private SubscribeComboPackage readSubscribeComboPackage(NodeList comic, SubscribeComboPackage subscribeComboPackage) {
		for (int i = 0; i < comic.getLength(); i++) {
			Node rootNode = comic.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("comboPackageDes".equals(nodeName)) {
				subscribeComboPackage.setComboPackageDes(nodeValue);
			} else if ("price".equals(nodeName)) {
				subscribeComboPackage.setPrice(nodeValue);
			} else if ("productID".equals(nodeName)) {
				subscribeComboPackage.setProductId(nodeValue);
			} else if ("name".equals(nodeName)) {
				subscribeComboPackage.setName(nodeValue);
			} else if ("defaultDescription".equals(nodeName)) {
				subscribeComboPackage.setDefaultDescription(nodeValue);
			}
		}
		return subscribeComboPackage;
	}

	/**
	 * Only a result element matters here; its resultCode and resultMessage end up in the
	 * LinkInfo's name and url through readFeedbackResult.
	 */
	private void readFeedback(NodeList childNodes, LinkInfo linkInfo) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("result".equals(nodeName)) {
				readFeedbackResult(rootNode, linkInfo);
			}
		}
	}

	/**
	 * Splits the response into the status block, read by readAuthenticateResult, and the
	 * userProfile block, read by readUserProfile; both write into the same
	 * AuthenticateUserResponse.
	 */
	private void readAuthenticateUser(NodeList childNodes, AuthenticateUserResponse authenticateUser) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("result".equals(nodeName)) {
				readAuthenticateResult(rootNode, authenticateUser);
			} else if ("userProfile".equals(nodeName)) {
				readUserProfile(rootNode, authenticateUser);
			}
		}
	}

	/**
	 * Flattens a nested profile into one object: userBasicProfile and userID are read by calling
	 * this method again on them, so ID and type inside userID land in the same response as address
	 * or gender. For example userProfile, then userID, then ID holding 42 sets id to 42. A field
	 * name met at several levels keeps the last value read.
	 */
	private void readUserProfile(Node rootNode, AuthenticateUserResponse authenticateUser) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("userBasicProfile".equals(nodeName)) {
				readUserProfile(child, authenticateUser);
			} else if ("address".equals(nodeName)) {
				authenticateUser.address = nodeValue;
			} else if ("birthDate".equals(nodeName)) {
				authenticateUser.birthDate = nodeValue;
			} else if ("gender".equals(nodeName)) {
				authenticateUser.gender = nodeValue;
			} else if ("payType".equals(nodeName)) {
				authenticateUser.payType = nodeValue;
			} else if ("provinceId".equals(nodeName)) {
				authenticateUser.provinceId = nodeValue;
			} else if ("userBrand".equals(nodeName)) {
				authenticateUser.userBrand = nodeValue;
			} else if ("userEMail".equals(nodeName)) {
				authenticateUser.userEmail = nodeValue;
			} else if ("userID".equals(nodeName)) {
				readUserProfile(child, authenticateUser);
			} else if ("ID".equals(nodeName)) {
				authenticateUser.id = nodeValue;
			} else if ("type".equals(nodeName)) {
				authenticateUser.type = nodeValue;
			} else if ("userName".equals(nodeName)) {
				authenticateUser.userName = nodeValue;
			} else if ("userState".equals(nodeName)) {
				authenticateUser.userState = nodeValue;
			} else if ("userType".equals(nodeName)) {
				authenticateUser.userType = nodeValue;
			} else if ("zipCode".equals(nodeName)) {
				authenticateUser.zipCode = nodeValue;
			}
		}
	}

	/**
	 * Copies the trimmed resultCode and resultMessage of the result block onto the response.
	 */
	private void readAuthenticateResult(Node rootNode, AuthenticateUserResponse authenticateUser) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				authenticateUser.resultCode = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				authenticateUser.resultMessage = nodeValue;
			}
		}
	}

	/**
	 * Copies resultCode into the LinkInfo's name and resultMessage into its url, both trimmed.
	 */
	private void readFeedbackResult(Node rootNode, LinkInfo linkInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				linkInfo.name = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				linkInfo.url = nodeValue;
			}
		}
	}

	/**
	 * result fills the group's title and id from resultCode and resultMessage;
	 * SubScriptionInfoList adds one map per SubScriptionInfo to chapters.
	 */
	private void readSubscriptionList(NodeList childNodes, ChapterGroup subs) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}

			if ("result".equals(nodeName)) {
				readSubscriptionResult(rootNode, subs, null);
			} else if ("SubScriptionInfoList".equals(nodeName)) {
				readSubscriptionInfo(rootNode, subs, null);
			}
		}
	}

	/**
	 * Called with values null for the list element and with a fresh map for each SubScriptionInfo;
	 * the four known fields are stored only in the second case, so fields placed directly under
	 * the list are dropped.
	 */
	private void readSubscriptionInfo(Node rootNode, ChapterGroup subs, HashMap values) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();

			}

			if ("SubScriptionInfo".equals(nodeName)) {
				HashMap info = new HashMap();
				readSubscriptionInfo(child, subs, info);
				// The map is appended after it has been filled. For example a SubScriptionInfo
				// holding channelID 5 and subTime 20 yields a map with exactly those two keys,
				// appended in document order.
				subs.chapters.add(info);
			} else if ("channelID".equals(nodeName)
					|| "categoryId".equals(nodeName)
					|| "subScriptionState".equals(nodeName)
					|| "subTime".equals(nodeName)) {
				if (values == null) {
					continue;
				}
				// Keys are the element names as written, so readers of chapters must look up
				// channelID, categoryId, subScriptionState and subTime with that exact spelling.
				values.put(nodeName, nodeValue);
			}
		}
	}

	/**
	 * Maps the trimmed resultCode to the group's title and resultMessage to its id.
	 */
	private void readSubscriptionResult(Node rootNode, ChapterGroup subs, HashMap values) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();

			}

			if ("resultCode".equals(nodeName)) {
				subs.title = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				subs.id = nodeValue;
			}
		}
	}

	/**
	 * Three child blocks feed one AdvertisementResponse: advertisementList adds one map per
	 * advertisement, advertisementGloble sets the group settings and result sets the status
	 * fields.
	 */
	private void readAdvertisements(NodeList advertisements, AdvertisementResponse advertisementResponse) {
		for (int i = 0; i < advertisements.getLength(); i++) {
			Node rootNode = advertisements.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("advertisementList".equals(nodeName)) {
				readAdvertisementItem(rootNode, advertisementResponse, null);
			} else if ("advertisementGloble".equals(nodeName)) {
				readAdvertisementGroup(rootNode, advertisementResponse, null);
			} else if ("result".equals(nodeName)) {
				readAdvertisementResult(rootNode, advertisementResponse, null);
			}
		}
	}

	private void readAdvertisementItem(Node rootNode, AdvertisementResponse advertisementResponse, HashMap item) {
		NodeList advertisements = rootNode.getChildNodes();
		if (advertisements == null || advertisements.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < advertisements.getLength(); i++) {
			Node child = advertisements.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("advertisement".equals(nodeName)) {
				HashMap advertisement = new HashMap();
				readAdvertisementItem(child, advertisementResponse, advertisement);
				// Each advertisement gets a new map, filled by a recursive call in which item is
				// that map, and is appended to the response list after filling.
				advertisementResponse.advertisements.add(advertisement);
			} else if ("img".equals(nodeName)
					|| "imggotoUrl".equals(nodeName)
					|| "sort".equals(nodeName)
					|| "time".equals(nodeName)
					|| "type".equals(nodeName)
					|| "id".equals(nodeName)
					|| "des".equals(nodeName)
					|| "desgotoUrl".equals(nodeName)) {
				Node parentNode = child.getParentNode();
				String parentName = parentNode.getNodeName();
				// child's parent is the element whose children are being walked, so this test
				// passes only in the recursive call on an advertisement element; the eight fields
				// placed directly under advertisementList are skipped.
				if (!"advertisement".equals(parentName)) {
					continue;
				}
				if (item == null) {
					continue;
				}
				// A repeated field name inside one advertisement keeps the last value, trimmed.
				item.put(nodeName, nodeValue);
			}
		}
	}

	/**
	 * Copies five group-level settings, as trimmed strings, straight onto the response.
	 */
	private void readAdvertisementGroup(Node rootNode, AdvertisementResponse advertisementResponse, HashMap item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("groupPage".equals(nodeName)) {
				advertisementResponse.groupPage = nodeValue;
			} else if ("groupTime".equals(nodeName)) {
				advertisementResponse.groupTime = nodeValue;
			} else if ("isRandom".equals(nodeName)) {
				advertisementResponse.isRandom = nodeValue;
			} else if ("maxNum".equals(nodeName)) {
				advertisementResponse.maxNum = nodeValue;
			} else if ("reiterationTime".equals(nodeName)) {
				advertisementResponse.reiterationTime = nodeValue;
			}
		}

	}

	/**
	 * Copies the trimmed resultCode and resultMessage onto the response's own status fields.
	 */
	private void readAdvertisementResult(Node rootNode, AdvertisementResponse advertisementResponse, HashMap item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				advertisementResponse.resultCode = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				advertisementResponse.resultMessage = nodeValue;
			}
		}
	}

	/**
	 * result sets name and id from resultCode and resultMessage; WorksRecommendedList adds one map
	 * per WorksRecommendedInfo to items.
	 */
	private void readWorksRecommended(NodeList childNodes, SearchResult searchResult) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("result".equals(nodeName)) {
				readWorksRecommendedResult(rootNode, searchResult, null);
			} else if ("WorksRecommendedList".equals(nodeName)) {
				readWorksRecommendedItem(rootNode, searchResult, null);
			}
		}
	}

	private void readWorksRecommendedItem(Node rootNode, SearchResult searchResult, HashMap item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();

			}
			if ("WorksRecommendedInfo".equals(nodeName)) {
				HashMap info = new HashMap();
				readWorksRecommendedItem(child, searchResult, info);
				// The map is appended after the recursive call fills it, so items keeps document
				// order.
				searchResult.items.add(info);
			} else if ("bookAuthor".equals(nodeName)
					|| "bookContentId".equals(nodeName)
					|| "bookCoverUrl".equals(nodeName)
					|| "bookDes".equals(nodeName)
					|| "bookName".equals(nodeName)
					|| "bookPath".equals(nodeName)) {
				// Same parent test as for advertisements: the six book fields are kept only when
				// read inside a WorksRecommendedInfo element, into the map created for it.
				if (!"WorksRecommendedInfo".equals(child.getParentNode().getNodeName())) {
					continue;
				}
				if (item == null) {
					continue;
				}
				item.put(nodeName, nodeValue);
			}
		}
	}

	private void readWorksRecommendedResult(Node rootNode, SearchResult searchResult, HashMap item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				searchResult.name = nodeValue;
			} else if ("resultMessage".equals(nodeName)) {
				searchResult.id = nodeValue;
			}
		}
	}

	/**
	 * Maps resultCode to bookId, resultMsg to name and totalSize to lastUpdate, and passes
	 * category, comicSeriesSubInfo and viewContent to their own readers, all writing the one
	 * ComicInfo.
	 */
	private void readCategoryContents(NodeList childNodes, ComicInfo comicInfo) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("resultCode".equals(nodeName)) {
				comicInfo.bookId = nodeValue;
			} else if ("resultMsg".equals(nodeName)) {
				comicInfo.name = nodeValue;
			} else if ("category".equals(nodeName)) {
				readCategory(rootNode, comicInfo, null);
			} else if ("totalSize".equals(nodeName)) {
				comicInfo.lastUpdate = nodeValue;
			} else if ("comicSeriesSubInfo".equals(nodeName)) {
				readComicSeriesSubInfo(rootNode, comicInfo);
			} else if ("viewContent".equals(nodeName)) {
				readViewContent(rootNode, comicInfo);
			}
		}
	}

	private void readComicSeriesSubInfo(Node rootNode, ComicInfo comicInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("productId".equals(nodeName)
					|| "subFlag".equals(nodeName)
					|| "subInfoPay".equals(nodeName)) {
				// Each matching element becomes its own one-entry map, so productId, subFlag and
				// subInfoPay inside one block add three separate maps to pages, in document order,
				// rather than one map with three keys.
				HashMap item = new HashMap();
				item.put(nodeName, nodeValue);
				comicInfo.pages.add(item);
			}
		}
	}

	/**
	 * Reads a category tree. item is null at the top level and a fresh map for each categoryleaf;
	 * that map is appended to chapters once the recursive call has filled it.
	 */
	private void readCategory(Node rootNode, ComicInfo comicInfo, HashMap item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("categoryleaf".equals(nodeName)) {
				HashMap chapter = new HashMap();
				readCategory(child, comicInfo, chapter);
				comicInfo.chapters.add(chapter);
			} else if ("name".equals(nodeName) || "categoryId".equals(nodeName) || "chargeMode".equals(nodeName) || "fileSize".equals(nodeName)) {
				Node parentNode = child.getParentNode();
				String parentName = parentNode.getNodeName();
				// Fields directly under category fill author and then cover, first come first
				// served: with name A, categoryId 7 and chargeMode 1 in that order, author is A,
				// cover is 7 and the chargeMode value is dropped, as are any later ones once both
				// are set.
				if ("category".equals(parentName)) {
					if (comicInfo.author == null) {
						comicInfo.author = nodeValue;
					} else if (comicInfo.cover == null) {
						comicInfo.cover = nodeValue;
					}
				} else if ("content".equals(parentName) || "categoryleaf".equals(parentName)) {
					if (item == null) {
						continue;
					}
					item.put(nodeName, nodeValue);
				}
			} else if ("content".equals(nodeName)) {
				readCategory(child, comicInfo, item);
			}
		}
	}

	/**
	 * Reads the viewContent block into one ComicInfo, recursing into content and comicSeries with
	 * the same target, so their children are treated as if they sat at this level.
	 */
	private void readViewContent(Node rootNode, ComicInfo comicInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}

			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("content".equals(nodeName)) {
				readViewContent(child, comicInfo);
			} else if ("author".equals(nodeName)) {
				comicInfo.status = nodeValue;
			} else if ("newCategory".equals(nodeName)) {
				readNewCategory(child, comicInfo);
			} else if ("name".equals(nodeName) || "description".equals(nodeName)) {
				// name and description hold language-tagged values; readContentField receives the
				// element name to choose the target field.
				readContentField(nodeName, child, comicInfo);
			} else if ("comicSeries".equals(nodeName)) {
				readViewContent(child, comicInfo);
			} else if ("comicSeriesCategory".equals(nodeName)) {
				comicInfo.category = nodeValue;
			} else if ("serialiseStatus".equals(nodeName)) {
				comicInfo.tags = nodeValue;
			} else if ("commendDesc".equals(nodeName)) {
				// This value goes to the static AppConfig.currentPrice, not to comicInfo, so it
				// outlives this response and is seen by every other reader of that field.
				AppConfig.currentPrice = nodeValue;
			} else if ("contentCode".equals(nodeName)) {
				comicInfo.region = nodeValue;
			} else if ("iconUrl".equals(nodeName)) {
				comicInfo.url = nodeValue;
			} else if ("voiceFileUrl".equals(nodeName)) {
				comicInfo.chapterName = nodeValue;
			}
		}
	}

	/**
	 * Copies every non-empty child of newCategory into comicInfo.extras under its own element
	 * name, with the value trimmed; a repeated name keeps the last value.
	 */
	private void readNewCategory(Node rootNode, ComicInfo comicInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}

			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}

			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();

			}
			comicInfo.extras.put(nodeName, nodeValue);
		}
	}

	/**
	 * Looks at language and value children of a name or description element. A value is stored
	 * only when language equals zh at that moment, name going to comicInfo.description and
	 * description to comicInfo.source; values in other languages are skipped.
	 */
	private void readContentField(String name, Node rootNode, ComicInfo comicInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#test")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if (nodeValue != null) {
				nodeValue = nodeValue.trim();
			}
			if ("value".equals(nodeName)) {
				// Order matters: language must come before value. With language zh followed by
				// value X inside name, description becomes X; if value came first, it would be
				// judged by the language left from an earlier element, or dropped while language
				// is still null.
				if ("zh".equals(language)) {
					if ("name".equals(name)) {
						comicInfo.description = nodeValue;
					} else if ("description".equals(name)) {
						comicInfo.source = nodeValue;
					}
				} else {
					continue;
				}
			} else if ("language".equals(nodeName)) {
				// Sets the instance field, so the language seen last also governs the next element
				// this method reads, even in a later parse on the same parser.
				language = nodeValue;
			}
		}
	}

	/**
	 * Walks the pay tip tree from the root element. type marks the block being read: 0 for the top
	 * level and charge, 1 for payCount, 2 for payMonth. greeting and remark are stored from any
	 * level; description, linkName and link go to the charge fields only when type is 1 and to the
	 * pay fields otherwise, so a charge block and a payMonth block write the same fields and the
	 * later one wins. Values are untrimmed.
	 */
	private void readPayInfo(Node rootNode, ChapterEvent payTip, int type) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null || nodeName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();

			if (firstChild == null) {
				continue;
			}

			if (nodeName.equals("greeting")) {
				payTip.greeting = firstChild.getNodeValue();
			} else if (nodeName.equals("remark")) {
				payTip.remark = firstChild.getNodeValue();
			} else if (nodeName.equals("charge")) {
				readPayInfo(child, payTip, 0);
			} else if (nodeName.equals("payCount")) {
				readPayInfo(child, payTip, 1);
			} else if (nodeName.equals("payMonth")) {
				readPayInfo(child, payTip, 2);
			} else if (nodeName.equals("description")) {
				String desc = firstChild.getNodeValue();
				if (type == 1) {
					payTip.chargeDescription = desc;
				} else {
					payTip.payDescription = desc;
				}
			} else if (nodeName.equals("linkName")) {
				String linkName = firstChild.getNodeValue();
				if (type == 1) {
					payTip.chargeLinkName = linkName;
				} else {
					payTip.payLinkName = linkName;
				}
			} else if (nodeName.equals("link")) {
				// The link text is joined from every child node of the element, without trimming.
				NodeList list = child.getChildNodes();
				String link = "";
				for (int j = 0; j < list.getLength(); j++) {
					Node subNode = list.item(j);
					link += subNode.getNodeValue();
				}
				if (type == 1) {
					payTip.chargeLink = link;
				} else {
					payTip.payLink = link;
				}
			}
		}
	}

	/**
	 * Returns the text of an element: its own text nodes plus the first-child value of each result
	 * child, in document order, so a message holding Hi followed by a result holding OK gives "Hi
	 * OK". An element with no children gives the empty string; a result child must have content,
	 * since getFirstChild then returns null and the next call throws NullPointerException.
	 */
	private String readTextResult(Node rootNode) {
		NodeList childNodes = rootNode.getChildNodes();
		StringBuffer sb = new StringBuffer();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return sb.toString();
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if ("#text".equals(nodeName)) {
				String nodeValue = child.getNodeValue();
				sb.append(nodeValue);
			} else if ("result".equals(nodeName)) {
				String nodeValue = child.getFirstChild().getNodeValue();
				sb.append(nodeValue);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies current content and chapter details into static AppConfig fields instead of a result
	 * object, trimming each value; chapterId is stored as AppConfig.currentCatalogueId.
	 */
	private void readContentInfoList(Node rootNode) {
		String nodeName = rootNode.getNodeName();

		if (nodeName == null) {
			return;
		}
		if (nodeName.equals("#text")) {
			return;
		}

		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();

			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if ("comicId".equals(childName)) {
				AppConfig.comicId = nodeValue != null ? nodeValue.trim() : null;
			} else if ("contentName".equals(childName)) {
				AppConfig.contentName = nodeValue != null ? nodeValue.trim() : null;
			} else if ("contentId".equals(childName)) {
				AppConfig.contentId = nodeValue != null ? nodeValue.trim() : null;
			} else if ("chapterName".equals(childName)) {
				AppConfig.chapterName = nodeValue != null ? nodeValue.trim() : null;
			} else if ("chapterId".equals(childName)) {
				AppConfig.currentCatalogueId = nodeValue != null ? nodeValue.trim() : null;
			} else if ("playerType".equals(childName)) {
				String playerType = nodeValue != null ? nodeValue.trim() : null;
				// playerType DMH sets the PlayerMode singleton to 1 and P2F sets it to 2; any
				// other value leaves the mode as it was.
				if ("DMH".equals(playerType)) {
					PlayerMode.getInstance().setMode(1);
				} else if ("P2F".equals(playerType)) {
					PlayerMode.getInstance().setMode(2);
				}
			}
		}
	}

	/**
	 * Fills one ResourceInfo from a Resource element and its nested containers. BlockContentList,
	 * LastestChapter, VolumnInfoList, VolumnInfo and ChapterInfoList are read by calling this
	 * method on them with the same target, so their fields merge into the top level: a chapterName
	 * inside LastestChapter sets resInfo.chapterName. Each BlockContent and ChapterInfo becomes a
	 * map from readChapterInfo, appended in document order.
	 */
	private void readResource(Node rootNode, ResourceInfo resInfo) {
		String nodeName = rootNode.getNodeName();
		if (nodeName == null) {
			return;
		}
		if (nodeName.equals("#text")) {
			return;
		}

		NodeList childNodes = rootNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();

			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}

			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();

			if ("authorID".equals(childName)) {
				resInfo.authorId = nodeValue == null ? null : nodeValue.trim();
			} else if ("authorName".equals(childName)) {
				resInfo.authorName = nodeValue == null ? null : nodeValue.trim();
			} else if ("BlockContentList".equals(childName)) {
				readResource(child, resInfo);
			} else if ("BlockContent".equals(childName)) {
				HashMap blockContent = readChapterInfo(child);
				resInfo.blockContents.add(blockContent);
			} else if ("superBigLogo".equals(childName)) {
				resInfo.superBigLogo = nodeValue == null ? null : nodeValue.trim();
			} else if ("bigLogo".equals(childName)) {
				resInfo.bigLogo = nodeValue == null ? null : nodeValue.trim();
			} else if ("BlockContentList".equals(childName)) {
				readResource(child, resInfo);
			} else if ("BlockContent".equals(childName)) {
				HashMap blockContent = readChapterInfo(child);
				resInfo.blockContents.add(blockContent);
			} else if ("chargeDesc".equals(childName)) {
				resInfo.chargeDesc = nodeValue == null ? null : nodeValue.trim();
			} else if ("clickValue".equals(childName)) {
				resInfo.clickValue = nodeValue == null ? null : nodeValue.trim();
			} else if ("cmid".equals(childName)) {
				resInfo.cmid = nodeValue == null ? null : nodeValue.trim();
			} else if ("contentID".equals(childName)) {
				resInfo.contentId = nodeValue == null ? null : nodeValue.trim();
			} else if ("contentName".equals(childName)) {
				resInfo.contentName = nodeValue == null ? null : nodeValue.trim();
			} else if ("terminalCatalogId".equals(childName)) {
				resInfo.terminalCatalogId = nodeValue == null ? null : nodeValue.trim();
			} else if ("ctlgNodeId".equals(childName)) {
				resInfo.ctlgNodeId = nodeValue == null ? null : nodeValue.trim();
			} else if ("description".equals(childName)) {
				resInfo.description = nodeValue == null ? null : nodeValue.trim();
			} else if ("isFinished".equals(childName)) {
				resInfo.isFinished = nodeValue == null ? null : nodeValue.trim();
			} else if ("isSerial".equals(childName)) {
				// isSerial becomes true only for the exact text true after trimming; any other
				// text gives false.
				resInfo.isSerial = "true".equals(nodeValue.trim());
			} else if ("LastestChapter".equals(childName)) {
				readResource(child, resInfo);
			} else if ("chapterName".equals(childName)) {
				resInfo.chapterName = nodeValue == null ? null : nodeValue.trim();
			} else if ("chapterID".equals(childName)) {
				resInfo.chapterId = nodeValue == null ? null : nodeValue.trim();
			} else if ("link".equals(childName)) {
				// link is joined from every child node of the element and then trimmed.
				NodeList list = child.getChildNodes();
				String link = "";
				for (int j = 0; j < list.getLength(); j++) {
					Node subNode = list.item(j);
					link += subNode.getNodeValue();
				}
				resInfo.link = link == null ? null : link.trim();
			} else if ("longDescription".equals(childName)) {
				resInfo.longDescription = nodeValue == null ? null : nodeValue.trim();
			} else if ("smallLogo".equals(childName)) {
				resInfo.smallLogo = nodeValue == null ? null : nodeValue.trim();
			} else if ("VolumnInfoList".equals(childName)) {
				readResource(child, resInfo);
			} else if ("VolumnInfo".equals(childName)) {
				readResource(child, resInfo);
			} else if ("ChapterInfoList".equals(childName)) {
				readResource(child, resInfo);
			} else if ("ChapterInfo".equals(childName)) {
				HashMap chapterInfo = readChapterInfo(child);
				resInfo.chapterInfos.add(chapterInfo);
			}
		}
	}

	/**
	 * ConsumeRecordList is read by this same method, so records and totals at either level fill
	 * the same ChapterInfo; each ConsumeRecord becomes a map appended to items. couponInfo,
	 * totalCouponFee, totalFee and totalRecordCount go to title, subtitle, path and type.
	 */
	private void readConsumeHistory(Node rootNode, ChapterInfo historyChapters) {
		String nodeName = rootNode.getNodeName();
		if (nodeName == null) {
			return;
		}
		if (nodeName.equals("#text")) {
			return;
		}
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if ("ConsumeRecordList".equals(childName)) {
				readConsumeHistory(child, historyChapters);
			} else if ("ConsumeRecord".equals(childName)) {
				HashMap consumeRecord = readConsumeRecord(child);
				historyChapters.items.add(consumeRecord);
			} else if ("couponInfo".equals(childName)) {
				historyChapters.title = nodeValue == null ? null : nodeValue.trim();
			} else if ("totalCouponFee".equals(childName)) {
				historyChapters.subtitle = nodeValue == null ? null : nodeValue.trim();
			} else if ("totalFee".equals(childName)) {
				historyChapters.path = nodeValue == null ? null : nodeValue.trim();
			} else if ("totalRecordCount".equals(childName)) {
				historyChapters.type = nodeValue == null ? null : nodeValue.trim();
			}
		}
	}

	/**
	 * CatalogInfoList and RecommendCatalogInfo are both read by calling this method again, so
	 * entries from either block land in the one items list, in document order. Recommend2,
	 * Recommend5 and totalRecordCount fill label, value and description.
	 */
	private void readCatalogSubscription(Node rootNode, ResultItem catalogSubscriptions) {
		String nodeName = rootNode.getNodeName();
		if (nodeName == null) {
			return;
		}
		if (nodeName.equals("#text")) {
			return;
		}
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			String nodeValue = firstChild.getNodeValue();
			if ("CatalogInfoList".equals(childName)
					|| "RecommendCatalogInfo".equals(childName)) {
				readCatalogSubscription(child, catalogSubscriptions);
			} else if ("CatalogInfo".equals(childName)) {
				HashMap catalogInfo = readCatalogInfo(child);
				catalogSubscriptions.items.add(catalogInfo);
			} else if ("Recommend2".equals(childName)) {
				catalogSubscriptions.label = nodeValue == null ? null : nodeValue.trim();
			} else if ("Recommend5".equals(childName)) {
				catalogSubscriptions.value = nodeValue == null ? null : nodeValue.trim();
			} else if ("totalRecordCount".equals(childName)) {
				catalogSubscriptions.description = nodeValue == null ? null : nodeValue.trim();
			}
		}
	}

	/**
	 * Builds one map with up to six keys named after the elements. Each value is trimmed without a
	 * null check, so each listed element must begin with a text or CDATA node; one whose first
	 * child is an element throws NullPointerException.
	 */
	private HashMap readConsumeRecord(Node rootNode) {
		HashMap record = new HashMap();
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (nodeName.equals("chargeMode")) {
				record.put("chargeMode", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("contentID")) {
				record.put("contentID", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("contentName")) {
				record.put("contentName", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("couponFee")) {
				record.put("couponFee", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("fee")) {
				record.put("fee", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("time")) {
				record.put("time", firstChild.getNodeValue().trim());
			}
		}
		return record;
	}

	/**
	 * Same pattern as readConsumeRecord, with the six catalog keys and the same requirement that
	 * each listed element begin with text.
	 */
	private HashMap readCatalogInfo(Node rootNode) {
		HashMap record = new HashMap();
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (nodeName.equals("catalogID")) {
				record.put("catalogID", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("catalogName")) {
				record.put("catalogName", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("fee")) {
				record.put("fee", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("image")) {
				record.put("image", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("parentCatalogID")) {
				record.put("parentCatalogID", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("parentCatalogName")) {
				record.put("parentCatalogName", firstChild.getNodeValue().trim());
			}
		}
		return record;
	}

	/**
	 * Serves both ChapterInfo and BlockContent elements by folding two naming schemes into shared
	 * keys: chapterID and contentID both become id, chapterName and contentName both become name.
	 * When both appear the later wins, so chapterID 3 followed by contentID 9 leaves id as 9.
	 */
	private HashMap readChapterInfo(Node rootNode) {
		HashMap record = new HashMap();
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (nodeName.equals("chapterID")) {
				record.put("id", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("chapterName")) {
				record.put("name", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("type")) {
				record.put("type", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("link")) {
				NodeList list = child.getChildNodes();
				String link = "";
				for (int j = 0; j < list.getLength(); j++) {
					Node subNode = list.item(j);
					link += subNode.getNodeValue();
				}
				// The link is joined from every child node and trimmed once at the end.
				record.put("link", link.trim());
			} else if (nodeName.equals("contentID")) {
				record.put("id", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("contentName")) {
				record.put("name", firstChild.getNodeValue().trim());
			}
		}
		return record;
	}

	/**
	 * Public recursive reader for chapter lists. LastestChapter, VolumnInfoList, VolumnInfo and
	 * ChapterInfoList are read again with the same TaskInfo, so chapterName, chapterId and
	 * updateTime found at any depth overwrite title, path and message, and every ChapterInfo map
	 * is appended to entries. Unlike readResource, scalar values are stored untrimmed.
	 */
	public void readChapterList(Node rootNode, TaskInfo item) {
		String nodeName = rootNode.getNodeName();
		if (nodeName == null) {
			return;
		}
		if (nodeName.equals("#text")) {
			return;
		}
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null
				|| childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (childName.equals("LastestChapter")) {
				readChapterList(child, item);
			} else if (childName.equals("chapterName")) {
				item.title = firstChild.getNodeValue();
			} else if (childName.equals("chapterId")) {
				item.path = firstChild.getNodeValue();
			} else if (childName.equals("link")) {
				NodeList list = child.getChildNodes();
				String link = "";
				for (int j = 0; j < list.getLength(); j++) {
					Node subNode = list.item(j);
					link += subNode.getNodeValue();
				}
				// The joined link is stored untrimmed.
				item.url = link;
			} else if (childName.equals("updateTime")) {
				item.message = firstChild.getNodeValue();
			} else if (childName.equals("totalRecordCount")) {
				// The value is not trimmed before parsing. Surrounding whitespace or a non-numeric
				// count throws NumberFormatException out of parse.
				item.index = Integer.parseInt(firstChild.getNodeValue());
			} else if (childName.equals("VolumnInfoList")) {
				readChapterList(child, item);
			} else if (childName.equals("VolumnInfo")) {
				readChapterList(child, item);
			} else if (childName.equals("ChapterInfoList")) {
				readChapterList(child, item);
			} else if (childName.equals("ChapterInfo")) {
				HashMap chapterInfo = readChapterInfo(child);
				item.entries.add(chapterInfo);
			}
		}
	}

	/**
	 * Reads the untrimmed status fields, then hands previouscategory and nextcategory to
	 * readLastPageCategory with 2 and 3 to select the prev or next fields.
	 */
	public void readLastPageRecommend(NodeList childNodes, AdjacentChapters chapterInfo) {
		if (null == childNodes || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			String name = childNode.getNodeName();
			if (name == null || name.equals("#text")) {
				continue;
			}
			Node firstChild = childNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (name.equals("resultCode")) {
				chapterInfo.resultCode = firstChild.getNodeValue();
			} else if (name.equals("resultMsg")) {
				chapterInfo.resultMsg = firstChild.getNodeValue();
			} else if (name.equals("previouscategory")) {
				readLastPageCategory(childNode, chapterInfo, 2);
			} else if (name.equals("nextcategory")) {
				readLastPageCategory(childNode, chapterInfo, 3);
			}
		}
	}

	/**
	 * Public; reads resultCode into name and resultMessage into path, untrimmed, and turns each
	 * ComboPackage child into a map appended to items.
	 */
	public void readComboPackage(Node rootNode, BookData item) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (childName.equals("resultCode")) {
				item.name = firstChild.getNodeValue();
			} else if (childName.equals("resultMessage")) {
				item.path = firstChild.getNodeValue();
			} else if (childName.equals("ComboPackage")) {
				HashMap comboPackageInfo = readComboPackageInfo(child);
				item.items.add(comboPackageInfo);
			}
		}
	}

	/**
	 * Builds one map with up to seven keys named after the elements; each value is trimmed without
	 * a null check, as in readConsumeRecord.
	 */
	private HashMap readComboPackageInfo(Node rootNode) {
		HashMap comboPackage = new HashMap();
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (nodeName.equals("cpCount")) {
				comboPackage.put("cpCount", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("cpDes")) {
				comboPackage.put("cpDes", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("cpName")) {
				comboPackage.put("cpName", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("cpProductID")) {
				comboPackage.put("cpProductID", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("cpRentFee")) {
				comboPackage.put("cpRentFee", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("cpResidaul")) {
				comboPackage.put("cpResidaul", firstChild.getNodeValue().trim());
			} else if (nodeName.equals("subscribeProduct")) {
				comboPackage.put("subscribeProduct", firstChild.getNodeValue().trim());
			}
		}
		return comboPackage;
	}

	/**
	 * which selects the target fields: 2 writes the prev ones, 3 the next ones, and any other
	 * value reads without storing anything. Values are untrimmed.
	 */
	private void readLastPageCategory(Node childNode, AdjacentChapters chapterInfo, int which) {
		NodeList childNodes = childNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}
			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			if (childName.equals("categoryId")) {
				if (which == 2) {
					chapterInfo.prevCategoryId = firstChild.getNodeValue();
				} else if (which == 3) {
					chapterInfo.nextCategoryId = firstChild.getNodeValue();
				}
			} else if (childName.equals("name")) {
				if (which == 2) {
					chapterInfo.prevName = firstChild.getNodeValue();
				} else if (which == 3) {
					chapterInfo.nextName = firstChild.getNodeValue();
				}
			} else if (childName.equals("chargeMode")) {
				if (which == 2) {
					chapterInfo.prevChargeMode = firstChild.getNodeValue();
				} else if (which == 3) {
					chapterInfo.nextChargeMode = firstChild.getNodeValue();
				}
			}
		}
	}

	/**
	 * Of the children, only version and NoUpdate change updateInfo.
	 */
	private void readPluginsUpdate(Node rootNode, UpdateInfo updateInfo) {
		NodeList childNodes = rootNode.getChildNodes();
		if (childNodes == null || childNodes.getLength() <= 0) {
			return;
		}
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if (childName == null) {
				continue;
			}
			if (childName.equals("#text")) {
				continue;
			}

			Node firstChild = child.getFirstChild();
			if (firstChild == null) {
				continue;
			}

			if (childName.equals("compel")) {
				String compel = firstChild.getNodeValue();
				if (compel != null && compel.length() > 0) {
				}
			} else if (childName.equals("version")) {
				updateInfo.remoteVersion = firstChild.getNodeValue();
			} else if (childName.equals("fileurl")) {
			} else if (childName.equals("NoUpdate")) {
				// remoteVersion is then set to the versionName from ClientUtils.getPackageInfo for
				// this parser's context; version and NoUpdate write the same field, so whichever
				// comes last in the document decides it.
				if ("true".equals(firstChild.getNodeValue())) {
					updateInfo.remoteVersion = ClientUtils.getPackageInfo(context).versionName;
				}
			}
		}
	}

	/**
	 * Recursively reads a Node element: its attributes go into item, known child elements fill
	 * item's fields, and each nested node element, in any case, is read into a new NodeInfo whose
	 * non-null result is collected. The return value is then built from item.type and responseType
	 * as the node, a list of child results, a wrapping list, or null.
	 */
	public Object readNode(Node rootNode, NodeInfo item, int index) {

		// The name check is case-sensitive, but the caller lowercases child names before
		// recursing. So a child tagged "Node" is read, while one tagged "node" returns null here
		// but still advances childIndex.
		if ("node".equals(rootNode.getNodeName())) {
			return null;
		} else {
			readNodeAttributes(rootNode, item); 
		}

		ArrayList result = new ArrayList(); 
		NodeList children = rootNode.getChildNodes();
		// Counts only node children that pass the skips below, including those whose read returns
		// null; each nested call receives the count as index.
		int childIndex = 0;
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			String nodeName = node.getNodeName();
			if (nodeName == null) {
				continue;
			}
			if (nodeName.equals("#text")) {
				continue;
			}
			// Lowercasing makes child tag matching case-insensitive, so Name, NAME and name all
			// fill item.name.
			nodeName = nodeName.toLowerCase();
			Node firstChild = node.getFirstChild();
			// A child with no content is skipped before its name is examined, so an empty node
			// element contributes nothing and does not advance childIndex.
			if (firstChild == null) {
				continue;
			}
			if (nodeName.equals("node")) {
				Object childResult = readNode(node, new NodeInfo(), childIndex);
				// Null results are dropped, so the result list holds only children that produced a
				// value; with responseType 1, type 4 and 5 children return null and never appear
				// in it.
				if (null != childResult) {
					result.add(childResult);
				}
				childIndex++;
			} else if (nodeName.equals("name")) {
				item.name = firstChild.getNodeValue();
			} else if (nodeName.equals("imgurl")) {
				item.imgUrl = firstChild.getNodeValue();
			} else if (nodeName.equals("description")) {
				item.description = firstChild.getNodeValue();
			} else if (nodeName.equals("remarks")) {
				item.remarks = firstChild.getNodeValue();
			} else if (nodeName.equals("url")) {
				item.url = firstChild.getNodeValue();
			} else if (nodeName.equals("entity")) {
				// entity children carry property elements, each of which becomes a map in
				// item.properties.
				readNodeProperties(node, item);
			} else if (nodeName.equals("piclarge")) {
				item.picLarge = firstChild.getNodeValue();
			} else if (nodeName.equals("picmiddle")) {
				item.picMiddle = firstChild.getNodeValue();
			} else if (nodeName.equals("picsmall")) {
				item.picSmall = firstChild.getNodeValue();
			}
		}
		// \u7ed3\u679c\u7684\u5f62\u5f0f\u7531\u8282\u70b9\u7c7b\u578b\u548c\u54cd\u5e94\u7c7b\u578b\u51b3\u5b9a
		int nodeType = item.type;
		// item.type comes from the type attribute read at the start; a node without that attribute
		// keeps whatever type a new NodeInfo starts with.
		switch (nodeType) {
			case 0:
				// Only responseType 14 gives type 0 nodes a value: a list of total count, per-page
				// count and child results, so totalSubnode 25 and subnodeCountPerPage 10 give [25,
				// 10, children]. A total of zero or less gives null, and other response types
				// break out to the final null.
				if (responseType == 14) {
					if (0 >= item.totalSubnode) {
						return null;
					}

					ArrayList actionProperty = new ArrayList();
					actionProperty.add(Integer.valueOf(item.totalSubnode));
					actionProperty.add(Integer.valueOf(item.subnodeCountPerPage));
					actionProperty.add(result);
					return actionProperty;
				}
				break;
			case 4:
				// Every branch of case 4 returns. responseType 1 records the node as a leaf; 2, 3
				// and 4 return the first child result; any other type returns the whole list, or
				// null when it is empty.
				if (responseType == 1) {
					leafNodes.add(item);
					return null;
				} else if (responseType == 2 || responseType == 3) {
					if (result.size() > 0) {
						return result.get(0); 
					} else {
						return null; 
					}
				} else if (responseType == 4) {
					if (result.size() > 0) {
						return result.get(0); 
					} else {
						return null; 
					}
				} else {
					if (result.size() > 0) {
						return result; 
					}
					return null;
				}
			 case 5: 
			// responseType 1 records the node as a branch; 2 and 3 return the child list even when
			// empty; 4 returns the first child result; other types break out to the final null.
			if (responseType == 1) {
				branchNodes.add(item);
				return null;
			} else if (responseType == 2 || responseType == 3) {
				return result;
			} else if (responseType == 4) {
				if (result.size() > 0) {
					return result.get(0); 
				} else {
					return null;
				}
			}
			 break;
			case 6: 
				// For responseType 4 only the child list is returned; otherwise the node and its
				// children are paired as [item, result].
				if (responseType == 4) {
					return result;
				}
				ArrayList moduleProperty = new ArrayList();
				moduleProperty.add(item);
				moduleProperty.add(result);

				return moduleProperty; 
			case 41: 
				// responseType 5 returns the node itself, 7 returns [totalSubnode, result] and 4
				// the child list; other types reach the final null.
				if (responseType == 5) {
					return item;
				} else if (responseType == 7) {
					ArrayList tagItems = new ArrayList();
					tagItems.add(new Integer(item.totalSubnode));
					tagItems.add(result);
					return tagItems;
				} else if (responseType == 4) {
					return result;
				}
				break;
			case 42: 
				return item;
			case 43: 
				// When responseType is none of 3, 8 or 4 there is no break, so control continues
				// into case 44 and the result is [item.name, result].
				if (responseType == 3) {
					return item;
				} else if (responseType == 8) {
					ArrayList recommendValue = new ArrayList();
					recommendValue.add(item);
					recommendValue.add(result);
					return recommendValue;
				} else if (responseType == 4) {
					return result;
				}
			case 44: 
				// Pairs the node's name with its child results, in that order.
				String nodeName = item.name; 
				ArrayList keyword = new ArrayList(); 
				keyword.add(nodeName);
				keyword.add(result);
				return keyword;
			default:
				// Any other type passes up its first child result, so a chain of such wrapper
				// nodes hands the first leaf value to the top.
				if (result.size() > 0) {
					return result.get(0); 
				} else {
					return null;
				}
		}
		return null;
	}

	/**
	 * Copies known attributes onto item; attributes with an empty value are skipped, leaving the
	 * field as it was. id, pid and entityId stay strings, the others are parsed as decimal
	 * integers, and a repeated name cannot occur since XML attribute names are unique per element.
	 */
	private void readNodeAttributes(Node rootNode, NodeInfo item) {
		NamedNodeMap attrs = rootNode.getAttributes();
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.getLength(); i++) {
			Node node = attrs.item(i);
			String attrName = node.getNodeName();
			String attrValue = node.getNodeValue();
			if (attrName == null || attrValue == null || attrValue.length() == 0) {
				continue;
			}
			if ("id".equals(attrName)) {
				item.id = attrValue;
			} else if ("pid".equals(attrName)) {
				item.pid = attrValue;
			} else if ("type".equals(attrName)) {
				// Numeric attributes go through Integer.parseInt. A non-numeric value throws
				// NumberFormatException, which is not caught here or in parse. Empty values were
				// already skipped above.
				item.type = Integer.parseInt(attrValue);
			} else if ("style".equals(attrName)) {
				item.style = Integer.parseInt(attrValue);
			} else if ("level".equals(attrName)) {
				item.level = Integer.parseInt(attrValue);
			} else if ("wrap".equals(attrName)) {
				item.wrap = Integer.parseInt(attrValue);
			} else if ("totalSubnode".equals(attrName)) {
				item.totalSubnode = Integer.parseInt(attrValue);
			} else if ("subnodeCountPerPage".equals(attrName)) {
				item.subnodeCountPerPage = Integer.parseInt(attrValue);
			} else if ("isSupportPaging".equals(attrName)) {
				item.isSupportPaging = Integer.parseInt(attrValue);
			} else if ("sequence".equals(attrName)) {
				item.sequence = Integer.parseInt(attrValue);
			} else if ("entityId".equals(attrName)) {
				item.entityId = attrValue;
			}
		}
	}

	/**
	 * Collects every property child of an entity element, matched case-insensitively, as a map in
	 * item.properties, in document order.
	 */
	private void readNodeProperties(Node rootNode, NodeInfo item) {
		NodeList childNodes = rootNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String nodeName = child.getNodeName();
			if (nodeName == null) {
				continue;
			}
			if (nodeName.equals("#text")) {
				continue;
			}
			nodeName = nodeName.toLowerCase();
			if (nodeName.equals("property")) {
				HashMap property = readProperty(child, item);
				item.properties.add(property);
			}
		}
	}

	/**
	 * A property map holds its non-empty wrap attribute under wrap, plus one entry per child
	 * element, keyed by the lowercased tag name with the untrimmed first-child value. Children are
	 * read after the attribute, so a child named wrap replaces the attribute value, and a repeated
	 * child name keeps its last value.
	 */
	private HashMap readProperty(Node child, NodeInfo item) {
		HashMap properties = new HashMap();
		NamedNodeMap attrs = child.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node node = attrs.item(i);
				String attrName = node.getNodeName();
				String attrValue = node.getNodeValue();
				if ("wrap".equals(attrName)) {
					if (attrValue == null) {
						continue;
					}
					if (attrValue.length() <= 0) {
						continue;
					}
					properties.put("wrap", attrValue);
				}
			}
		}
		NodeList childNodes = child.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node rootNode = childNodes.item(i);
			String nodeName = rootNode.getNodeName();
			if (nodeName == null) {
				continue;
			}
			if (nodeName.equals("#text")) {
				continue;
			}
			nodeName = nodeName.toLowerCase();
			Node firstChild = rootNode.getFirstChild();
			if (firstChild == null) {
				continue;
			}
			properties.put(nodeName, firstChild.getNodeValue());
		}
		return properties;
	}
}
