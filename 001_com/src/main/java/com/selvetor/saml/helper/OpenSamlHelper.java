package com.selvetor.saml.helper;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.binding.BasicEndpointSelector;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.saml2.core.RequestAbstractType;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.RoleDescriptor;
import org.opensaml.ws.message.MessageContext;
import org.opensaml.ws.message.decoder.MessageDecoder;
import org.opensaml.ws.message.decoder.MessageDecodingException;
import org.opensaml.ws.message.encoder.MessageEncoder;
import org.opensaml.ws.message.encoder.MessageEncodingException;
import org.opensaml.xml.security.SecurityException;

/**
 * Fills SAML message contexts from metadata and runs encoders and decoders on them.
 */
public class OpenSamlHelper {

	static {
		OpenSamlFactory.bootstrap();
	}

	/**
	 * Makes the entity the local side and the issuer of outbound messages. A message context keeps
	 * no local endpoint, so the endpoint type is not used.
	 */
	public static void initializeLocalEntity(SAMLMessageContext<?, ?, ?> context, EntityDescriptor entity,
			RoleDescriptor role, QName endpointType) {
		context.setLocalEntityId(entity.getEntityID());
		context.setLocalEntityMetadata(entity);
		context.setLocalEntityRole(role.getElementQName());
		context.setLocalEntityRoleMetadata(role);
		context.setOutboundMessageIssuer(entity.getEntityID());
	}

	/**
	 * Makes the entity the peer, and takes as peer endpoint the role's endpoint of the given
	 * element type whose binding is in the list.
	 */
	public static void initializePeerEntity(SAMLMessageContext<?, ?, ?> context, EntityDescriptor entity,
			RoleDescriptor role, QName endpointType, List<String> bindings) {
		context.setPeerEntityId(entity.getEntityID());
		context.setPeerEntityMetadata(entity);
		context.setPeerEntityRole(role.getElementQName());
		context.setPeerEntityRoleMetadata(role);

		BasicEndpointSelector selector = new BasicEndpointSelector();
		selector.setEntityMetadata(entity);
		selector.setEntityRoleMetadata(role);
		selector.setEndpointType(endpointType);
		selector.getSupportedIssuerBindings().addAll(bindings);
		context.setPeerEntityEndpoint(selector.selectEndpoint());
	}

	/**
	 * Encodes the outbound message to the peer endpoint; a request is addressed to that endpoint
	 * (its Destination) first.
	 */
	public static void runEncoder(MessageEncoder encoder, SAMLMessageContext<?, ?, ?> context) throws IOException {
		if (context.getOutboundSAMLMessage() instanceof RequestAbstractType && context.getPeerEntityEndpoint() != null) {
			((RequestAbstractType) context.getOutboundSAMLMessage()).setDestination(context.getPeerEntityEndpoint()
					.getLocation());
		}
		try {
			encoder.encode(context);
		} catch (MessageEncodingException e) {
			throw new IOException("OpenSamlHelper.runEncoder : " + e.getMessage(), e);
		}
	}

	public static void runDecoder(MessageDecoder decoder, MessageContext context) throws IOException {
		try {
			decoder.decode(context);
		} catch (MessageDecodingException e) {
			throw new IOException("OpenSamlHelper.runDecoder : " + e.getMessage(), e);
		} catch (SecurityException e) {
			throw new IOException("OpenSamlHelper.runDecoder : " + e.getMessage(), e);
		}
	}
}
