/*
 * Posts name/value pairs to a URL as a multipart/form-data body and returns the response text.
 * send opens a POST connection, outputBoundaryMessage writes each pair as a text/plain part, and
 * convertToString reads the reply as UTF-8. Pairs whose key needCipherEncoding accepts would be
 * hashed and written as octet-stream parts when secureSend is set, but that check returns false
 * for every key, so each pair goes out as plain text. Two further methods read and write byte
 * arrays in the app's private files directory.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpMultipartRequest {
    public static final String LOG_TAG_BASE = "AppC";
    public static final String LOG_TAG_UTILITY = "AppC-HTTTPMULTIUTIL";
    public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);
    
    private String url;
    
    private List<NameValuePair> postData;
    private List<NameValuePair> postOptionData;
    private Context mContext;
    
    /**
     * Delimits the parts, and values are written without escaping, so no value may contain this
     * string or the body would be split at it.
     */
    private static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
    
    /**
     * postData must not be null, since outputBoundaryMessage iterates it directly; with this
     * constructor no optional pairs are sent.
     */
    public HttpMultipartRequest(Context context, String urlStr, List<NameValuePair> postDatas) {
        url = urlStr;
        mContext = context;
        postData = postDatas;
        postOptionData = null;
    }
    /**
     * postOptionDatas may be null; its pairs are written after those of postDatas.
     */
    public HttpMultipartRequest(Context context, String urlStr, List<NameValuePair> postDatas, List<NameValuePair> postOptionDatas) {
        url = urlStr;
        mContext = context;
        postData = postDatas;
        postOptionData = postOptionDatas;
    }

    /**
     * Returns the whole response body, or an empty string when anything fails, so callers cannot
     * tell a failed request from an empty reply; exceptions are only printed.
     */
    public String send(boolean secureSend) {
        URLConnection conn = null;
        String res = null;
        
        try {
            URL url = new URL(HttpClient.resolveUrl(this.url));
            
            //setting
            conn = url.openConnection();
            
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            
            // The connect wait and each wait for the response are limited to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            
            ((HttpURLConnection) conn).setRequestMethod("POST");
            
            // setDoOutput has to come before connect and getOutputStream, since a connection's
            // settings cannot change once it is connected.
            conn.setDoOutput(true);
            
            //send
            conn.connect();
            OutputStream os = conn.getOutputStream();
            
            outputBoundaryMessage(os, secureSend);
            
            // Asking for the input stream completes the request and waits for the reply, so the
            // body must be fully written before this point.
            InputStream is = conn.getInputStream();
            res = convertToString(is);
            os.close();
            is.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        // res stays null when an exception was thrown or convertToString failed; both cases become
        // an empty string.
        if (res == null) {
            res = "";
        }
 
        return res;
    }
    
    /**
     * The body opens with a boundary line, and each part is closed by the next boundary line; the
     * last one is the closing delimiter. Text goes out with getBytes(), which uses the platform
     * default charset.
     */
    private void outputBoundaryMessage(OutputStream os, boolean secureSend) throws Exception {
        HashMap<String,String> cmap = new HashMap<String, String>();
        // With one pair a=1 and boundary B the buffer holds --B CRLF, the two header lines, a
        // blank line, 1 CRLF and --B CRLF; the final CRLF is dropped on write and the closing --
        // CRLF is appended, so the body ends with --B--. With no pairs the body is only --B--
        // CRLF.
        StringBuffer plainData = new StringBuffer("--").append(BOUNDARY).append("\r\n"); 
        for (NameValuePair nv : postData) {
            if (needCipherEncoding(nv.getName()) && secureSend) {
                cmap.put(nv.getName(), createCipherHashData(nv.getName(), nv.getValue()));
            } else {
                plainData.append("Content-Disposition: form-data; name=\"").append(nv.getName()).append("\"\r\n"). // form-dataのKey値（パラメータに設定するためのKey値）
                    append("Content-Type: text/plain\r\n").
                    append("\r\n").
                    append(nv.getValue()).append("\r\n").
                    append("--").append(BOUNDARY).append("\r\n");   
            }
        }
        if (postOptionData != null) {
            for (NameValuePair nv : postOptionData) {
                if (needCipherEncoding(nv.getName()) && secureSend) {
                    cmap.put(nv.getName(), createCipherHashData(nv.getName(), nv.getValue()));
                } else {
                    plainData.append("Content-Disposition: form-data; name=\"").append(nv.getName()).append("\"\r\n"). // form-dataのKey値（パラメータに設定するためのKey値）
                        append("Content-Type: text/plain\r\n").
                        append("\r\n").
                        append(nv.getValue()).append("\r\n").
                        append("--").append(BOUNDARY).append("\r\n");   
                } 
            }
        }
        // Written without the last line break: each part that follows starts with one, and the
        // closing delimiter ends the last boundary line.
        os.write(plainData.substring(0, plainData.length() - 2).getBytes());

        /********************************************************/
        /*  暗号化チェック                                      */
        /********************************************************/
        if (secureSend) {
            StringBuffer cipherParam = new StringBuffer("");
            StringBuffer sendData = new StringBuffer("");
            // Each hashed entry becomes an octet-stream part that opens with its own line break
            // after the previous boundary and ends with a boundary line without one, matching the
            // layout of the plain parts.
            for (Iterator<?> it = cmap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                cipherParam.append(key + "=" + value + "&");
                sendData.append("\r\nContent-Disposition: form-data; name=\"").append(key).append("\"\r\n"). // form-dataのKey値（パラメータに設定するためのKey値）
                            append("Content-Type: applicaton/octet-stream\r\n").
                            append("\r\n");
                os.write(sendData.toString().getBytes());
                os.write(cipherParam.toString().getBytes());
                os.write(("\r\n--" + BOUNDARY).getBytes());
            }
        }
        // This turns the last boundary line into the closing delimiter, the boundary with "--"
        // on both sides.
        String endBoundary = "--\r\n";
        os.write(endBoundary.getBytes()); 
    }
    
    private String createCipherHashData(String keyName, String keyValue) {
        return CipherControler.convertToSecureHash(keyValue);
    }
    
    private boolean needCipherEncoding(String keyName) {
        // 暗号化対象のキーは現在なし
        return false;
    }
    
    /**
     * Reads <itemName>.dat from the app's private files directory; returns null when the file does
     * not exist, and read errors are only printed.
     */
    public byte[] getCipherByteDataFromFile(String itemName, String keyName) {
        String fileName = itemName + ".dat";
        // ファイルの存在チェックパスの設定
        String filepath = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
        
        byte[] cypherData = null;
        File file = new File(filepath);
        boolean isExists = file.exists();
        if (!isExists) {
            return null;
        }
        
        try {
            FileInputStream fis = mContext.openFileInput(fileName);
            cypherData = new byte[fis.available()];
            fis.read(cypherData);
            fis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cypherData;
    }
    
    /**
     * Writes putData to <itemName>.dat in the private files directory, replacing any earlier
     * content since MODE_PRIVATE does not append. Errors are printed and true is returned on every
     * path, so the result does not show whether the write worked.
     */
    public boolean putCipherByteDataToFile(String itemName, String keyName, byte[] putData) {
        String fileName = itemName + ".dat";
        byte[] cypherData = putData;
        try {
            FileOutputStream fos = mContext.openFileOutput(
                    fileName, Context.MODE_PRIVATE);
            fos.write(cypherData);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
    
    /**
     * Reads line by line and ends each line with \n, so CRLF endings become \n and a final newline
     * is always added: "ok" comes back as "ok\n". Returns null on a read or encoding error, and
     * closes the stream it is given.
     */
    private String convertToString(InputStream stream) {
        InputStreamReader streamReader = null;
        BufferedReader bufferReader = null;
        try {
           streamReader = new InputStreamReader(stream, "UTF-8");
           bufferReader = new BufferedReader(streamReader);
           StringBuilder builder = new StringBuilder();
           String line = null;
           while ((line = bufferReader.readLine()) != null) {
              builder.append(line).append("\n");
           }
           return builder.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
           try { 
               stream.close();
               if (bufferReader != null) {
                   bufferReader.close();
               }
           } catch (IOException e) {
           }
        }
        return null;
     }
}
