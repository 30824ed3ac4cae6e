/*
 * Stand-in for the SAML 2 identity provider (IdP) that AuthenticationFilter sends the browser to:
 * a plain servlet, not a real IdP. GET shows a sign-in form that keeps RelayState. POST signs the
 * user in by password at the IASP server stand-in and answers a form that posts an unsigned SAML
 * Response and the RelayState to the ACS URL (init-param acsUrl). On success the Response carries
 * a one-time session transfer code for the user's new session, the security domain (init-param
 * domain) and the user's previous sign-in time; a failed sign-in answers the status AuthnFailed.
 */
package stubs.idp;

import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.authn.AuthenticateProcess;
import com.selvetor.service.iasp.authn.AuthenticationClaim;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.AuthenticationRequest;
import com.selvetor.service.iasp.authn.AuthenticationResponse;
import com.selvetor.service.iasp.authn.Response;
import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.user.UserCriterionKey;
import com.selvetor.service.iasp.util.query.Criteria;
import com.selvetor.service.iasp.util.query.EqualCriterion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stubs.iasp.IaspServer;

public class IdpServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * A SAML 2 IdP reads the AuthnRequest sent in the SAMLRequest parameter, but this form ignores
     * it, so the Response built later carries no InResponseTo.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        page(response, "<form method=\"post\">User <input name=\"user\"> Password <input name=\"password\" type=\"password\">"
                + hidden("RelayState", request.getParameter("RelayState"))
                + "<input type=\"submit\" value=\"Sign in\"></form>");
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        String user = request.getParameter("user");
        Date last = IaspServer.get().lastSignIn(user);

        Criteria criteria = new Criteria();
        criteria.setCriterion(new EqualCriterion(UserCriterionKey.userId.toString(), user));
        AuthenticationClaim claim = new AuthenticationClaim();
        claim.setProcess(AuthenticateProcess.SYNCHRONOUS);
        claim.setSecret(request.getParameter("password"));
        AuthenticationRequest signIn = new AuthenticationRequest();
        signIn.setAuthenticationPolicyId(new AuthenticationPolicyId("PASSWORD"));
        signIn.setUserIdentifier(criteria);
        signIn.setRequireSession(true);
        signIn.setSecrets(new AuthenticationClaim[] { claim });
        AuthenticationResponse answer = new AuthenticationManager().authenticate(new AuthenticationRequest[] { signIn })[0];

        String status = "AuthnFailed";
        String assertion = "";
        if (answer.getResponse() == Response.SUCCESS) {
            String code;
            try {
                code = IaspServer.get().createTransfer(answer.getSession());
            } catch (InvalidSessionException e) {
                throw new ServletException(e);
            }
            status = "Success";
            // Unlike a SAML 2 assertion for Web Browser SSO, this one has no Issuer element, no
            // bearer SubjectConfirmation and no AuthnStatement.
            assertion = "<saml:Assertion ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now()
                    + "\"><saml:Subject><saml:NameID>" + escape(user) + "</saml:NameID></saml:Subject>"
                    + "<saml:AttributeStatement>" + attribute("4T_SessionTransferCode", code)
                    + attribute("4T_Domain", getInitParameter("domain"))
                    + attribute("4T_LastLoginUserInfo", last == null ? "first" : last.toString())
                    + "</saml:AttributeStatement></saml:Assertion>";
        }
        // SAML 2 allows only Success, Requester, Responder or VersionMismatch as the top-level
        // StatusCode and lists AuthnFailed as a second-level code nested under one of them, but
        // here AuthnFailed stands at the top level.
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now() + "\">"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:" + status + "\"/></samlp:Status>"
                + assertion + "</samlp:Response>";
        page(response, "<form method=\"post\" action=\"" + escape(getInitParameter("acsUrl")) + "\">"
                + hidden("SAMLResponse", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)))
                + hidden("RelayState", request.getParameter("RelayState"))
                + "<input type=\"submit\" value=\"Continue\"></form><script>document.forms[0].submit();</script>");
    }

    private static String attribute(String name, String value) {
        return "<saml:Attribute Name=\"" + name + "\"><saml:AttributeValue xsi:type=\"xs:string\">" + escape(value)
                + "</saml:AttributeValue></saml:Attribute>";
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void page(HttpServletResponse response, String body) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<!DOCTYPE html><html><body>" + body + "</body></html>");
    }
}
