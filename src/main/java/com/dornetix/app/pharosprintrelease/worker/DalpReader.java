/*
 * Reads an XML settings file from a fixed directory plus the package name and extracts the
 * pull-print server URL and the trusted certificates. Call getDalpSettings before the getters:
 * until then the URL is null and the certificate list is empty. The file is read into a string,
 * parsed into a DOM, and only then split into its two parts. The URL comes from the first matching
 * tag, and the certificates are rebuilt from numbered Base64 fragments.
 */
package com.dornetix.app.pharosprintrelease.worker;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Dalp reader for pull print
 */
public class DalpReader {

    // Dalp file name
    private static final String FILE_NAME = "DornetixPrintRelease.dalp";

    // path to the dalp file
    private static final String PATH = "/data/ricoh/extension/";

    // Relevant tokens for dalp file
    private static final String TAG_MPS_PULL_PRINT_URL = "mps-pull-print-url";
    private static final String TAG_APP_EXTENSION = "app-extension";
    private static final String TAG_TRUSTCERT_DATA = "trustcert-data";

    // Instance copy of server url string
    private String serverUrlString;

    /**
     * Get the server url from the dalp
     *
     * @return the server url string
     */
    public String getServerUrlString() {
        // Null until getDalpSettings parses the file; "NOT_SET" when the file has no URL tag.
        return serverUrlString;
    }

    // list of read trust certificates
    private List<X509Certificate> trustCerts;

    /**
     * Get the certificates supplied in  the dalp
     *
     * @return list of certificates
     */
    public List<X509Certificate> getTrustCerts() {
        // The empty list from the constructor until a successful parse replaces it.
        return trustCerts;
    }

    private final String TAG = "DalpReader";

    // Our Package Name
    private final String packageName;

    /**
     * Create a new dalp file reader for pull print dalps
     *
     * @param packageName Dalp file package name
     */
    public DalpReader(final String packageName) {
        // Our package name
        this.packageName = packageName;

        // list of read trust certificates
        trustCerts = new ArrayList<X509Certificate>();
        Log.d(TAG, "DalpReader() ctor");
    }

    /**
     * Path to the dalp file
     *
     * @return dalp file path
     */
    private String getWorkingDirectory() {
        // For example, package "com.x" gives "/data/ricoh/extension/com.x", and getDalpSettings
        // appends "/" and the file name.
        return PATH + packageName;
    }

    /**
     * Parse the dalp file for relevant data
     */
    public void getDalpSettings() {
        String line, cardString, dalpData;
        File dalpTarget =
                new File(getWorkingDirectory() + "/" + FILE_NAME);
        if (dalpTarget.exists())
            Log.d(TAG, "DALP file exists");
        else
            Log.i(TAG, "DALP file not found. " + dalpTarget.getPath());

        cardString = "";

        // Read in the contents of the selected DALP file
        InputStream fileInputStream = null;
        try {
            // The RuntimeException is not caught by the IOException handler below, so a missing
            // file ends getDalpSettings with an exception and both fields keep their previous
            // values.
            if (dalpTarget.exists() == false) {
                Log.d(TAG, "DALP not found");
                throw new RuntimeException("DALP not found");
            } else {
                Log.d(TAG, "Making file input stream");
                fileInputStream = new FileInputStream(dalpTarget);
            }
            // Uses the platform default charset, and lines are rejoined with "\n" so the parser
            // sees the full document.
            BufferedReader buf =
                    new BufferedReader(new InputStreamReader(fileInputStream));
            line = buf.readLine();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                sb.append(line).append("\n");
                line = buf.readLine();
            }
            cardString = sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error reading dalp file.", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        dalpData = cardString;

        // Parse the xml contents of the dalp file
        DocumentBuilderFactory docBuilderFactory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
            // The string is re-encoded as UTF-8 bytes because the DOM parser takes a byte stream.
            Document dalp = docBuilder.parse(new ByteArrayInputStream(dalpData
                    .getBytes("utf-8")));

            NodeList certDataNodeList =
                    dalp.getElementsByTagName(TAG_TRUSTCERT_DATA);
            NodeList serverUrlNodeList =
                    dalp.getElementsByTagName(TAG_MPS_PULL_PRINT_URL);

            // These two fields are assigned only after a successful parse; on any caught parser
            // error they keep their earlier values.
            serverUrlString = getServerUrl(serverUrlNodeList);
            trustCerts = getCertificates(certDataNodeList);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Error parsing dalp", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error parsing dalp", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsing dalp", e);
        } catch (SAXException e) {
            Log.e(TAG, "Error parsing dalp", e);
        }
    }

    private String getServerUrl (NodeList serverUrlNodeList) {
        // Only the first matching element is used; later ones are ignored.
        String rVal = "NOT_SET";
        if(serverUrlNodeList.getLength() > 0){
            rVal = serverUrlNodeList.item(0).getTextContent();
        }
        return rVal;
    }

    private String getMpsDeviceId (NodeList deviceIdUrlNodeList) {
        String rVal = "NOT_SET";
        if(deviceIdUrlNodeList.getLength() > 0){
            rVal = deviceIdUrlNodeList.item(0).getTextContent();
        }
        return rVal;
    }
    /**
     * Each node's text has the form "trustcertificate<N>-<P>:<Base64 chunk>". For example,
     * "trustcertificate2-3:ABC" gives certNumber 2 and page 3 and stores "ABC" in certData[2][3].
     * N must be 0 to 14 and P 0 to 49 to fit the array, and the text needs a ":" and numeric
     * parts. Breaking any of these throws out of this method.
     */
    private List<X509Certificate> getCertificates(NodeList certDataNodeList){
        List<X509Certificate> list = new ArrayList<X509Certificate>();

        // Store the parts of the certificate here, indexed by certificate number and page
        String[][] certData = new String[15][50];
        for(int i =0; i < certDataNodeList.getLength(); i++){
            Node n = certDataNodeList.item(i);
            String[] strs = n.getTextContent().split(":");
            String tagStr = strs[0];
            String dataStr = strs[1];

            tagStr = tagStr.replace("trustcertificate", "");
            int certNumber, certPage;
            certNumber = Integer.parseInt(tagStr.split("-")[0]);
            certPage = Integer.parseInt(tagStr.split("-")[1]);

            certData[certNumber][certPage] = dataStr;
        }
        // Each of the 15 rows joins its pages in page order, skipping gaps, and is decoded on its
        // own. A repeated N and P keeps only the last fragment.
        for(int i = 0; i < certData.length; i++){
            String[] certStringData = certData[i];
            StringBuilder sb = new StringBuilder();
            for(int j = 0; j < certStringData.length; j++){
                if (certStringData[j] != null)
                    sb.append(certStringData[j]);
            }
            try{
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // A single decoded row may yield several certificates, so all of them are added.
                Collection<?> c = cf.generateCertificates(new ByteArrayInputStream(Base64.decode(sb.toString(), Base64.DEFAULT)));
                X509Certificate trustCerts[] = c.toArray(new X509Certificate[c.size()]);
                for(X509Certificate cert : trustCerts){
                    list.add(cert);
                }
            }catch (CertificateException ex) {
                Log.e(TAG, "error parsing certificates.", ex);
            }
        }
        return list;
    }
}
