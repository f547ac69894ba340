/*
 * Holds a protected store in memory and keeps its source in step. The constructor parses
 * pstore.xml text into sorted maps of users and certificates. KeyStore and UserStore edit those
 * maps, and every edit then calls save, which rebuilds the whole XML and writes it to the file or,
 * with no file, puts it to the service. The password and property maps share the same user names:
 * the constructor, addUser and removeUser keep that, and save relies on it. An edit changes memory
 * before writing, so a failed save leaves the change in place.
 */
package com.garnetor.wasp.tools.security.userstoretool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.login.FailedLoginException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.garnetor.util.RuntimeWrappedException;
import org.systinet.wasp.webservice.LookupException;
import org.systinet.wasp.webservice.ServiceClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Protected store kept in pstore.xml: users with a password and properties, and certificates by
 * alias. The tool has no Save, so every change is written back at once to where the store came
 * from: the file is rewritten, a remote store is sent back to the server.
 */
public class PStore implements IPStore {

    /**
     * Certificates by alias.
     */
    public class KeyStore {

        /**
         * Keyed by alias, so getAliases lists aliases in sorted order and save writes certificates
         * in that order; a second certificate under the same alias replaces the first.
         */
        private final TreeMap certificates = new TreeMap();

        public String[] getAliases() {
            return (String[]) certificates.keySet().toArray(new String[0]);
        }

        public X509Certificate getCertificate(String alias) {
            // Null for an alias the store doesn't hold.
            return (X509Certificate) certificates.get(alias);
        }

        public void setCertificate(String alias, X509Certificate certificate) throws IOException {
            certificates.put(alias, certificate);
            // The whole store, users included, is written again for each certificate change.
            save();
        }

        public void deleteEntry(String alias) throws IOException {
            // Removing an unknown alias changes nothing but still rewrites the store.
            certificates.remove(alias);
            save();
        }
    }

    /**
     * Users by name, each with a password and properties.
     */
    public class UserStore {

        /**
         * User name to password; its keys are also the keys of properties.
         */
        private final TreeMap passwords = new TreeMap();
        /** User name to a TreeMap of the user's properties. */
        private final TreeMap properties = new TreeMap();

        public String[] getUserNames() {
            return (String[]) passwords.keySet().toArray(new String[0]);
        }

        /**
         * Adds a user; a user that exists gets the new password and keeps the properties.
         */
        public void addUser(String name, String password) throws IOException {
            passwords.put(name, password);
            // A new user gets an empty property map so that save and setProperty find one; an
            // existing user's map is left as it is.
            if (!properties.containsKey(name)) {
                properties.put(name, new TreeMap());
            }
            save();
        }

        public void removeUser(String name) throws IOException {
            passwords.remove(name);
            properties.remove(name);
            save();
        }

        /**
         * Returns the user's properties, name to value, for reading.
         */
        public Map getProperties(String name) {
            // The name must belong to a user: an unknown name gives null, which
            // Collections.unmodifiableMap rejects with NullPointerException. Callers get a
            // read-only view that follows later changes.
            return Collections.unmodifiableMap((Map) properties.get(name));
        }

        /**
         * The user must exist; a property that exists gets the new value.
         */
        public void setProperty(String name, String property, String value) throws IOException {
            ((Map) properties.get(name)).put(property, value);
            save();
        }

        /**
         * Removing a property the user lacks still rewrites the store.
         */
        public void removeProperty(String name, String property) throws IOException {
            ((Map) properties.get(name)).remove(property);
            save();
        }
    }

    private final KeyStore keyStore = new KeyStore();
    private final UserStore userStore = new UserStore();

    /** Where the store is written back: a file, or else the server's PStore service. */
    private final File file;
    private final ServiceClient service;

    /**
     * Reads the store from the text of a pstore.xml.
     */
    PStore(String xml, File file, ServiceClient service) {
        this.file = file;
        this.service = service;
        try {
            // The whole text is parsed at once; any failure from here to certificate decoding is
            // caught below and ends construction with a RuntimeWrappedException.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // Finds user elements at any depth, in document order; a later user with the same name
            // replaces the earlier one's password and properties.
            NodeList users = root.getElementsByTagName("user");
            for (int i = 0; i < users.getLength(); i++) {
                Element user = (Element) users.item(i);
                TreeMap userProperties = new TreeMap();
                // Properties are likewise searched at any depth under the user, and a repeated
                // property name keeps the last value.
                NodeList propertyList = user.getElementsByTagName("property");
                for (int j = 0; j < propertyList.getLength(); j++) {
                    Element property = (Element) propertyList.item(j);
                    userProperties.put(property.getAttribute("name"), property.getAttribute("value"));
                }
                userStore.passwords.put(user.getAttribute("name"), user.getAttribute("password"));
                userStore.properties.put(user.getAttribute("name"), userProperties);
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            NodeList certificates = root.getElementsByTagName("certificate");
            for (int i = 0; i < certificates.getLength(); i++) {
                Element certificate = (Element) certificates.item(i);
                // The MIME decoder skips line breaks and other characters outside Base64, so
                // wrapped text reads as well as the single line save writes; trim drops
                // surrounding whitespace.
                byte[] der = Base64.getMimeDecoder().decode(certificate.getTextContent().trim());
                // Each certificate is parsed from its DER bytes; a repeated alias keeps the last
                // one.
                keyStore.certificates.put(certificate.getAttribute("alias"), factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (Exception e) {
            throw new RuntimeWrappedException("Malformed pstore: " + e, e);
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public UserStore getUserStore() {
        return userStore;
    }

    /**
     * Writes the whole store back to where it came from.
     */
    private void save() throws IOException {
        String xml;
        try {
            // A fresh document is built from the maps each time, so the output holds exactly the
            // current store: users first, then certificates, each in TreeMap key order.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("pstore");
            document.appendChild(root);
            for (Iterator i = userStore.passwords.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                Element user = document.createElement("user");
                user.setAttribute("name", (String) entry.getKey());
                user.setAttribute("password", (String) entry.getValue());
                // Found for every user because both maps share their keys.
                Map userProperties = (Map) userStore.properties.get(entry.getKey());
                for (Iterator j = userProperties.entrySet().iterator(); j.hasNext();) {
                    Map.Entry property = (Map.Entry) j.next();
                    Element element = document.createElement("property");
                    element.setAttribute("name", (String) property.getKey());
                    element.setAttribute("value", (String) property.getValue());
                    user.appendChild(element);
                }
                root.appendChild(user);
            }
            for (Iterator i = keyStore.certificates.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                Element certificate = document.createElement("certificate");
                certificate.setAttribute("alias", (String) entry.getKey());
                // Base64 of the DER encoding on one line, which the constructor's MIME decoder
                // reads back.
                certificate.setTextContent(Base64.getEncoder().encodeToString(((X509Certificate) entry.getValue()).getEncoded()));
                root.appendChild(certificate);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indentation only changes layout; the constructor reads attributes and trimmed text,
            // so it loads the indented output.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            xml = out.toString();
        } catch (ParserConfigurationException | TransformerException | CertificateEncodingException e) {
            // Building and serializing errors become IOException, the one failure the callers of
            // the edit methods handle.
            throw new IOException("Can't write the pstore: " + e, e);
        }
        // The file takes precedence; the service is used only when the store has no file, as with
        // remote stores opened by PStoreProvider.
        if (file != null) {
            // Files.write creates the file or truncates it, so the whole file is replaced.
            Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            service.put(xml);
        } catch (LookupException | FailedLoginException e) {
            // Lookup and login failures of the service are also reported as IOException, keeping
            // their message.
            throw new IOException(e.getMessage(), e);
        }
    }
}
