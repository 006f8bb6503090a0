/*
 * Mirrors one web address into a local cache directory and builds a tree of the resources it links
 * to, so the cached copies can point at each other. download fetches one resource into a file
 * named from an MD5 of its URL. Text is kept in memory so its CSS url(...) or HTML links can
 * become child WebResources one depth deeper; binary data is only written out. download does not
 * visit children itself; getChildren exposes them. saveRewritten must run after downloading: it
 * walks the tree and rewrites each text file's links to the children's local names, absolute URLs
 * or DEADEND.
 */
package nax.naxan.naxReader.logic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.HttpClient;

/**
 * This class represents a local or online web resource.
 * Local files are links to offline, already rewritten content.
 * 
 */
class WebResource {
	/**
	 * Set on every child but not read anywhere in this class.
	 */
	private WebResource parent = null;
	/**
	 * Root is 0 and each child is its parent's depth plus 1; download compares it with crawlDepth.
	 */
	private int depth = 0;
	/**
	 * The link exactly as written in the parent document; saveRewritten uses it as the text to
	 * replace.
	 */
	public String reference;
	/**
	 * Cache file path after a download. For REWRITEURL and EXTERNALRESOURCE children it is their
	 * absolute URL instead. It becomes null when a download fails.
	 */
	public String localPath;
	public String absoluteUrl; // required for baseHref of documents
	/**
	 * Set only on children found in a stylesheet, to that stylesheet's URL. Such a child has its
	 * HTML links collected whatever its depth.
	 */
	private String baseUrl; // for css files
	private LinkExtractor link=new LinkExtractor(this);
	/**
	 * Becomes true once text content has been saved, so saveRewritten rewrites only text files.
	 */
	private boolean modified=false;
	
	public static HttpClient httpClient;
	
	/**
	 * Holds WebResource objects. collectHtmlChildren replaces the list, while collectCssChildren
	 * appends to it.
	 */
	private ArrayList children = new ArrayList();
	
	
	/**
	 * Returns the file name of the local copy.
	 * @return The local file name. can be null if it cannot be determined.
	 */
	private String getLocalFileName() {
		String retval = null;
		
		// A null localPath makes the File constructor throw, so this returns null and
		// putReplacements then skips that child.
		try {
			retval= new File(this.localPath).getName();
		} 
		// not found?  return null.
		catch (Exception e){
		}
		
		return retval;
	}
	
	/**
	 * Rewrites a string by replacing urls once it matches
	 * @param str
	 * @param hits
	 * @return rewritten string
	 */
	private static String rewriteUrls(String str, Map hits) {
		// string for the returned value
		StringBuilder parsedStr = new StringBuilder();
		// array for possible matches
		PrefixTrie match= new PrefixTrie(hits);
		// If no replacements are given, the input is returned unchanged.
		if (match.keyMap.size()==0)
			return str;
		
		
		// Greedy scan: matchStr grows one character at a time while it is still a prefix of some
		// key. The first complete key found is replaced and the scan restarts empty. A trailing
		// partial match is appended as it is.
		StringBuilder matchStr = new StringBuilder();
		// loop trough input string
		for (int i=0;i<str.length();i++) {
			matchStr.append(str.charAt(i));

			// call match;
			boolean acolade = match.rootNode.containsWord(matchStr);
			if (acolade) {
				parsedStr.append(match.keyMap.get(matchStr.toString()));
				matchStr=new StringBuilder();
				continue;
			}

			// det kan inte finnas något längre, så släng det vi har;
			if (!match.rootNode.startsWithWord(matchStr)) {
				// A dead end emits only the first buffered character. The loop then resumes at the
				// character after it. For example, with key "\"a.png\"" and input "\"ab", the text
				// fails at 'b', '"' is emitted and the scan restarts at 'a'.
				parsedStr.append(matchStr.charAt(0));
				i= ((i-matchStr.length())+1);
				matchStr.setLength(0);
				continue;
			}
		}
		// append zee remainings:
		parsedStr.append(matchStr.toString());
		return parsedStr.toString();
	}	
	
	/**
	 * Registers the three spellings of a link: double-quoted, single-quoted and url(). With ref
	 * img/a.png and target WEBCACHE_x.png, "\"img/a.png\"" maps to "\"WEBCACHE_x.png\"", and the
	 * same holds for the other two. Empty refs, null targets and identity mappings are skipped.
	 */
	private static void putReplacements(HashMap hits, String ref, String targetName) {
		if (ref.equals(targetName))
			return;
		if (ref.equals(""))
			return;
		if (targetName == null)
			return;
		
		String keyQuote = "\""+ref+"\"";
		String valueQuote = "\""+targetName+"\"";

		String keyTick = "'"+ref+"'";
		String valueTick = "'"+targetName+"'";
		
		String keyBracket = "url("+ref+")";
		String valueBracket = "url("+targetName+")";
		
		hits.put(keyQuote,valueQuote);
		hits.put(keyTick,valueTick);
		hits.put(keyBracket,valueBracket);
	}
	
	public final void saveRewritten() {
		if (modified) {
			String str=null;
			try {
				String fileName=this.localPath;
				
				if (fileName!=null) {
	                // Reading line by line and appending the platform separator normalises line
	                // endings and leaves a separator after the last line.
	                BufferedReader reader = new BufferedReader(new FileReader(fileName),8192);
	                StringBuilder sb = new StringBuilder();

	                String line;

	                while ((line = reader.readLine()) != null) {
	                    sb.append(line).append(System.getProperty("line.separator"));
	                }

	                reader.close();
	                
					str=sb.toString();
				}
			} catch (IOException e) {
				// still not found.
				
				return;
			}

			// This return also skips the children loop below, so a text resource whose file cannot
			// be read leaves its subtree unrewritten.
			if (str==null)
				return;
			HashMap hits=new HashMap();
			for(Object childObj:children) {
				WebResource child=(WebResource)childObj;
				if (child.link.mode == UrlMode.EXTERNALRESOURCE) {
					putReplacements(hits, child.reference, "DEADEND");
				} else 
				if (child.link.mode == UrlMode.REWRITEURL) {
					// For REWRITEURL children localPath holds the absolute URL, so these links
					// become absolute web links.
					putReplacements(hits, child.reference, child.localPath);
				} else 
				if (child.link.mode == UrlMode.STANDARD) {
					// Only the bare file name is written, which resolves only if the child's file
					// sits in the same directory as this one.
					putReplacements(hits, child.reference, child.getLocalFileName());
				}	
			}
	        
			str=rewriteUrls(str,hits);
			
			try {
				String fileName = this.localPath;
	        	BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
	            writer.write(str);
	            writer.flush();
	            writer.close();
			} catch (IOException e) {
				return;
			}			
		}
		
		// Children are visited even when this resource was not modified, e.g. a binary or an
		// already cached file.
		for (Object childObj : children) {
				((WebResource)childObj).saveRewritten();
		}
	}

	/**
	 * Downloads the contents of this webresource.
	 * @param directory
	 * @param crawlDepth
	 * @param allowExternalPages
	 * @param threadName
	 */
	public final void download(File directory, int crawlDepth, boolean allowExternalPages, String threadName) {
		try {
			// These modes are never fetched; their links are left as absolute URLs or DEADEND
			// during rewriting.
			if (link!=null && link.mode == UrlMode.EXTERNALRESOURCE)
				return;

			if (link!=null && link.mode == UrlMode.REWRITEURL)
				return;

			System.out.println("Thread "+threadName+" really loads : "+link.linkText+" ## "+ absoluteUrl);
			
			String encodeUrl=StringEscapeUtils.unescapeHtml(absoluteUrl);
			encodeUrl.replaceAll("\\|", "%7C");
			
			StringBuilder filenameBuilder = new StringBuilder("WEBCACHE_");
			filenameBuilder.append(WidgetUtils.md5Hex(absoluteUrl));
			
			// The extension is taken from the whole URL and kept only when it exactly matches the
			// list. For example, x.png?v=1 yields ".png?v=1" and gets no extension.
			int lastIndex=absoluteUrl.lastIndexOf('.');
			String extension=absoluteUrl.substring(lastIndex);
			ArrayList<String> exts=new ArrayList<String>();
			exts.add(".jpg");
			exts.add(".png");
			exts.add(".gif");
			exts.add(".html");
			exts.add(".htm");
			exts.add(".css");
			exts.add(".js");
			exts.add(".ico");
			
			filenameBuilder.append(exts.contains(extension) ? extension : "");
			
			String filename = directory + File.separator + filenameBuilder.toString();
			
			localPath=filename;
			
			String contentCharset=null;
			
			if (!absoluteUrl.startsWith("http")) {
				absoluteUrl="http://"+absoluteUrl;
			}
			
			// if already downloaded, this webobject is bound to the old entry.
			if ((new File(filename)).exists()) {
				// A cached file ends the call with modified still false and no children collected,
				// so it is neither rewritten nor crawled again.
				return;
			}
			
			String contentType=null;
			
			HttpRequest request=new HttpRequest();
			request.get(absoluteUrl);
			InputStream response=request.openInputStream();
			
			// Relative links found below are resolved against the connection's URL rather than the
			// requested one.
			absoluteUrl=request.connection.getURL().toString();
			
			// only parse plain documents.
				contentType=request.connection.getContentType();
				if (contentType!=null) {
					// For "text/html; charset=UTF-8" the index skips the 8 characters of
					// "charset=" and takes "UTF-8" up to the next ';' or the end.
					int i = contentType.indexOf("charset=");			
					if (i >= 0) {
							i += 8;
							int to = contentType.indexOf(";", i);
							contentCharset = contentType.substring(i, (to < 0 ? contentType.length() : to));
					}
				} else {
					// A missing content type contains no "text", so the response is stored as
					// binary.
					contentType="MYBINARYX";
				}
				
				if (!contentType.contains("text")) {
					// binary data, simply save.
					byte[] binaryData=request.readBytes();
					
			        InputStream in = null;
			        OutputStream out = null;
			        
		            // open the files for input and output
			        ByteArrayInputStream bAIS=new ByteArrayInputStream(binaryData);
			        
			        try {
				            in =  new BufferedInputStream(bAIS,16384);

				            out = new BufferedOutputStream(new FileOutputStream(filename),16384);
	
				            byte[] buffer = new byte[16384];
				            
				            int bytesRead = 0,counter=0;
				            
				            // The copy is capped at the array length and stops early on end of
				            // stream; on any failure localPath is cleared.
				            while (counter<binaryData.length) {
				            	bytesRead=in.read(buffer, 0, Math.min(binaryData.length-counter, buffer.length));
				            	if (bytesRead==-1) {
				            		break;
				            	}
				            	
				                // write output
				                out.write(buffer, 0, bytesRead);
				                counter+=bytesRead;
				            }
				        } catch(Exception ex) {
				            // error
				        	ex.printStackTrace();
				        	localPath=null;
				        	return;
				        } finally {
				        	
				            // close open streams and return
				        	if (in!=null)
				        		in.close();
				        	if (out!=null) {
				                out.flush();
				        		out.close();
				        	}
				        }
					return;
				}	else {
				    this.modified=true;
					// Text is always saved, but parsed for children only below the crawl depth;
					// stylesheets are always parsed so their images are fetched.
				
						InputStreamReader r=null;
						OutputStreamWriter w=null;
						
						try {
							// The text is decoded with the declared charset, or ISO-8859-1 by
							// default. It is written back with the platform default encoding,
							// which saveRewritten's FileReader reads back with.
							String encoding = (contentCharset == null) ?
									"ISO-8859-1":contentCharset; // asume iso first.
							r= new InputStreamReader(response,encoding);
							w= new OutputStreamWriter(new FileOutputStream(filename));
							
							char[] buffer=new char[16384];
							
							int n=0;
							// The full text is kept alongside the file so it can be scanned for
							// links after the copy.
							StringBuffer strxx=new StringBuffer();
							while ( (n=r.read(buffer)) > 0) {
								strxx.append(buffer, 0, n);
								w.write(buffer,0,n);				
							}

							String str=strxx.toString();
							
							// Stylesheets are scanned regardless of depth. With crawlDepth 1, the
							// root page at depth 0 collects children, but pages at depth 1 do not.
							if (contentType.startsWith("text/css") || (absoluteUrl!= null && absoluteUrl.endsWith(".css"))) {
								collectCssChildren(str,absoluteUrl);
							} else if ((depth < crawlDepth) || (baseUrl!= null && baseUrl.endsWith(".css"))) { //Recursive download 1 step.
								collectHtmlChildren(str,allowExternalPages);
							}
	
							w.flush();
						}
						catch (Exception e) {
							e.printStackTrace();
							// This also catches URL errors from link collection, so a page with a
							// malformed base URL loses its localPath too.
							localPath=null;
						}
						finally {
							w.close();
							r.close();
						}
				}
		}	
		catch (Exception e){
			e.printStackTrace();
			localPath=null;
		}
	}

	/**
	 * @param body
	 * @param baseRef
	 * @throws MalformedURLException
	 */
	private void collectCssChildren(String body,String baseRef) throws MalformedURLException {
		// Captures the text between url( and ). Quote characters are outside the class, so only
		// unquoted references match.
		Pattern pat=Pattern.compile("url\\(([\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*?)\\)");
		Matcher mat=pat.matcher(body);
		
		//Resolve parent dir, 'docbase' etc..
		URL thisUrl=new URL(absoluteUrl);
		HashSet<String> parsedDocs=new HashSet<String>();
		while (mat.find()) {
			LinkExtractor alc=new LinkExtractor(this);
			alc.mode=UrlMode.STANDARD;
			alc.linkUrl = mat.group(1);
			
			URL href = new URL(thisUrl,alc.linkUrl);
			
			WebResource child=new WebResource();
			child.parent=this;
			child.baseUrl=baseRef;
			child.reference=alc.linkUrl;
			child.absoluteUrl=href.toExternalForm();
			child.depth=this.depth+1;
			child.link=alc;
			
			// Duplicates are detected by resolved absolute URL, and only the first reference
			// string is kept.
			if (!parsedDocs.contains(child.absoluteUrl)) {
				parsedDocs.add(child.absoluteUrl);
				this.children.add(child);
			}
		}
	}
	
	/**
	 * @param body
	 * @param allowExternalPages
	 * @throws MalformedURLException
	 */
	private void collectHtmlChildren(String body,boolean allowExternalPages) throws MalformedURLException {
		//Resolve parent dir, 'docbase' etc..
		children=new ArrayList();
			
		// Each extracted LinkExtractor carries linkUrl, linkText and a mode, and becomes the
		// child's link.
		ArrayList urls=new LinkExtractor(this).extractLinks(body); //1 step
		URL thisUrl=new URL(absoluteUrl);
		for (Object urlObj : urls) {
			LinkExtractor alc=(LinkExtractor)urlObj;
	
				try {
					
					URL href = new URL(thisUrl,alc.linkUrl);
					
					WebResource child=new WebResource();
					child.parent=this;
					child.reference=alc.linkUrl;
					child.absoluteUrl=href.toExternalForm();
					child.depth=this.depth+1;
					child.link=alc;
					
					// When external pages are not allowed, a link to another host is marked
					// DEADEND-bound. For example, an img on another host with allowExternalPages
					// false ends up as DEADEND.
					if (!allowExternalPages) {
						if (!thisUrl.getHost().equals(href.getHost())) {
							child.link.mode=UrlMode.EXTERNALRESOURCE;
							child.localPath=child.absoluteUrl;
						}
					}
					
					// This check runs after the host check and can override it. Anchors, link
					// tags, iframes and .html targets, external or not, become REWRITEURL with
					// their absolute URL and are never downloaded.
					if (child.link.linkText.startsWith("<a") || child.link.linkText.startsWith("<link") || child.link.linkText.startsWith("<iframe")) {
						child.localPath=child.absoluteUrl;
						child.link.mode=UrlMode.REWRITEURL;
					} else if (child.link.linkUrl.trim().endsWith(".html")) {
						child.localPath=child.absoluteUrl;
						child.link.mode=UrlMode.REWRITEURL;
					}
					
	
					
					// Links whose URL cannot be resolved throw before this line and are silently
					// dropped by the catch.
					children.add(child);
				} catch (Exception e) {
					
				}
		}
	}


	
	/**
	 * Returns the live list, so later collectHtmlChildren calls or caller edits affect the same
	 * tree.
	 */
	public final ArrayList<WebResource> getChildren() {
		return this.children;
	}

}
