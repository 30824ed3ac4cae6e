/*
 * Reads an XML metadata file into an OpenSAML EntityDescriptor once, at construction, and hands it
 * out through a getter. Parse and unmarshall failures both surface as IOException naming the file,
 * and the stream is closed in every case. The static block bootstraps OpenSAML before any parser
 * pool or unmarshaller is fetched from Configuration.
 */
package com.selvetor.saml.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.XMLParserException;
import org.w3c.dom.Element;

/**
 * The SAML 2 metadata of one entity, read from an EntityDescriptor file.
 */
public class Metadata {

	static {
		OpenSamlFactory.bootstrap();
	}

	private final EntityDescriptor entityDescriptor;

	public Metadata(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			Element element = Configuration.getParserPool().parse(in).getDocumentElement();
			// The cast requires the file's root element to be an EntityDescriptor; any other root
			// fails here with ClassCastException.
			entityDescriptor = (EntityDescriptor) Configuration.getUnmarshallerFactory().getUnmarshaller(element)
					.unmarshall(element);
		} catch (XMLParserException e) {
			throw new IOException("Metadata : cannot parse " + file, e);
		} catch (UnmarshallingException e) {
			throw new IOException("Metadata : cannot read " + file, e);
		} finally {
			in.close();
		}
	}

	public EntityDescriptor getEntityDescriptor() {
		return entityDescriptor;
	}
}
