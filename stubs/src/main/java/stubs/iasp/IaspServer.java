/*
 * Stand-in for the IASP identity server, which cannot be had: one small in-memory server in this
 * JVM, called by the SDK stand-ins. Every answer is computed from its data file and its own state.
 * The data file is iasp-server.properties on the classpath, or the file named by the system
 * property iasp.server.config:
 *   session.minutes=15
 *   user.ID.password=SECRET                       password sign-in
 *   user.ID.certificate=FILE                      X.509 certificate, PEM or DER, for signed-challenge
 *   user.ID.signAlgorithm=SHA256withRSA           sign-in
 *   user.ID.group=GROUP
 *   user.ID.roles=ROLE,ROLE
 *   group.GROUP.privileges=PRIVILEGE[@RESOURCE],...
 */
package stubs.iasp;

import com.selvetor.iasp.util.security.SubjectHolder;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.authn.AuthenticateProcess;
import com.selvetor.service.iasp.authn.AuthenticationChallengeDetail;
import com.selvetor.service.iasp.authn.AuthenticationClaim;
import com.selvetor.service.iasp.authn.AuthenticationOccurrence;
import com.selvetor.service.iasp.authn.AuthenticationRequest;
import com.selvetor.service.iasp.authn.AuthenticationResponse;
import com.selvetor.service.iasp.authn.Response;
import com.selvetor.service.iasp.authn.Session;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.authn.ValidityPeriod;
import com.selvetor.service.iasp.authn.transfer.NoSuchSessionTransferException;
import com.selvetor.service.iasp.authn.transfer.SessionTransfer;
import com.selvetor.service.iasp.authn.transfer.SessionTransferId;
import com.selvetor.service.iasp.authz.AuthorizationRequest;
import com.selvetor.service.iasp.authz.AuthorizationResponse;
import com.selvetor.service.iasp.group.GroupId;
import com.selvetor.service.iasp.role.RoleId;
import com.selvetor.service.iasp.user.UserCriterionKey;
import com.selvetor.service.iasp.user.UserId;
import com.selvetor.service.iasp.util.query.EqualCriterion;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

public final class IaspServer {

    private static IaspServer instance;

    private final Properties data;
    private final SecureRandom random = new SecureRandom();
    /** Live and expired sessions by id; logout removes them. */
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Session transfer codes not yet used, and the session each hands over. */
    private final Map<String, Session> transfers = new HashMap<String, Session>();
    /** The challenge last given to each user, until it is answered. */
    private final Map<String, String> challenges = new HashMap<String, String>();
    private final Map<String, Date> lastSignIn = new HashMap<String, Date>();

    private IaspServer(Properties data) {
        this.data = data;
    }

    public static synchronized IaspServer get() {
        if (instance == null) {
            Properties data = new Properties();
            String file = System.getProperty("iasp.server.config");
            try (InputStream in = file != null ? new FileInputStream(file)
                    : IaspServer.class.getClassLoader().getResourceAsStream("iasp-server.properties")) {
                if (in == null) {
                    throw new IllegalStateException("iasp-server.properties is not on the classpath");
                }
                data.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the IASP server data " + file, e);
            }
            instance = new IaspServer(data);
        }
        return instance;
    }

    /**
     * A password claim, or a challenge answered with a signature under the user's certificate,
     * signs the user in; a challenge claim gets a fresh challenge; anything else fails.
     */
    public synchronized AuthenticationResponse authenticate(AuthenticationRequest request) {
        EqualCriterion criterion = request.getUserIdentifier() == null ? null : request.getUserIdentifier().getCriterion();
        AuthenticationClaim[] claims = request.getSecrets();
        if (criterion != null && UserCriterionKey.userId.toString().equals(criterion.getKey()) && claims != null
                && claims.length == 1) {
            String user = criterion.getValue();
            AuthenticationClaim claim = claims[0];
            if (claim.getProcess() == AuthenticateProcess.SYNCHRONOUS && claim.getSecret() != null
                    && claim.getSecret().equals(user(user, "password"))) {
                return signIn(user, request);
            }
            if (claim.getProcess() == AuthenticateProcess.CHALLENGE && user(user, "certificate") != null) {
                String challenge = newId();
                challenges.put(user, challenge);
                return new AuthenticationResponse(Response.CHALLENGE, null, null,
                        new AuthenticationChallengeDetail[] { new AuthenticationChallengeDetail(challenge) });
            }
            if (claim.getProcess() == AuthenticateProcess.ASYNCHRONOUS && claim.getChallengeDetail() != null
                    && claim.getChallengeDetail().getChallenge().equals(challenges.remove(user))
                    && signed(user, claim.getChallengeDetail().getChallenge(), claim.getSecret())) {
                return signIn(user, request);
            }
        }
        return new AuthenticationResponse(Response.FAILURE, null, null, null);
    }

    private AuthenticationResponse signIn(String user, AuthenticationRequest request) {
        Date now = new Date();
        long minutes = Long.parseLong(data.getProperty("session.minutes", "15"));
        Session session = new Session(new SessionId(newId()), new UserId(user), new GroupId(user(user, "group")),
                new ValidityPeriod(new Date(now.getTime() + minutes * 60000)),
                new AuthenticationOccurrence[] { new AuthenticationOccurrence(request.getAuthenticationPolicyId()) },
                request.isRequestOnDirect());
        sessions.put(session.getId().getId(), session);
        lastSignIn.put(user, now);
        return new AuthenticationResponse(Response.SUCCESS, session.getId(), request.getAuthenticationPolicyId(), null);
    }

    private boolean signed(String user, String challenge, String signature) {
        try (InputStream in = new FileInputStream(user(user, "certificate"))) {
            Signature verifier = Signature.getInstance(user(user, "signAlgorithm"));
            verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(in));
            verifier.update(challenge.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The time of the user's last sign-in, or null before the first. */
    public synchronized Date lastSignIn(String user) {
        return lastSignIn.get(user);
    }

    /** The live session of that id. */
    public synchronized Session session(SessionId id) throws InvalidSessionException {
        Session session = live(id == null ? null : id.getId());
        if (session == null) {
            throw new InvalidSessionException();
        }
        return session;
    }

    private Session live(String id) {
        Session session = sessions.get(id);
        return session != null && session.getValidityPeriod().getValidityEnd().after(new Date()) ? session : null;
    }

    public synchronized void logout(SessionId id) throws InvalidSessionException {
        sessions.remove(session(id).getId().getId());
    }

    /** A new one-time code that hands over the live session of that id. */
    public synchronized String createTransfer(SessionId id) throws InvalidSessionException {
        String code = newId();
        transfers.put(code, session(id));
        return code;
    }

    public synchronized SessionTransfer takeTransfer(SessionTransferId id)
            throws InvalidSessionException, NoSuchSessionTransferException {
        caller(true);
        Session session = transfers.remove(id.getId());
        if (session == null) {
            throw new NoSuchSessionTransferException();
        }
        return new SessionTransfer(session);
    }

    public synchronized RoleId[] roles(UserId userId) throws InvalidSessionException {
        caller(true);
        List<RoleId> roles = new ArrayList<RoleId>();
        for (String role : list(user(userId.getId(), "roles"))) {
            roles.add(new RoleId(role));
        }
        return roles.toArray(new RoleId[roles.size()]);
    }

    /**
     * Grants each request whose privilege, with its resource where it names one, is among the
     * privileges of the group of the user whose live non-direct session the caller names.
     */
    public synchronized AuthorizationResponse[] authorize(AuthorizationRequest[] requests)
            throws InvalidSessionException {
        Session session = caller(false);
        List<String> privileges = list(data.getProperty("group." + session.getGroupId().getId() + ".privileges"));
        AuthorizationResponse[] responses = new AuthorizationResponse[requests.length];
        for (int i = 0; i < requests.length; i++) {
            String privilege = requests[i].getPrivilegeActionId().getId();
            if (requests[i].getOnResourceId() != null) {
                privilege += "@" + requests[i].getOnResourceId().getId();
            }
            responses[i] = new AuthorizationResponse(privileges.contains(privilege)
                    ? AuthorizationResponse.Response.GRANTED : AuthorizationResponse.Response.DENIED);
        }
        return responses;
    }

    /** The live session named by a principal of the subject in SubjectHolder. */
    private Session caller(boolean directAllowed) throws InvalidSessionException {
        Subject subject = SubjectHolder.getSubject();
        if (subject != null) {
            for (Principal principal : subject.getPrincipals()) {
                Session session = live(principal.getName());
                if (session != null && (directAllowed || !session.isDirect())) {
                    return session;
                }
            }
        }
        throw new InvalidSessionException();
    }

    private String user(String user, String key) {
        return data.getProperty("user." + user + "." + key);
    }

    private static List<String> list(String values) {
        List<String> list = new ArrayList<String>();
        if (values != null) {
            for (String value : values.split(",")) {
                if (value.trim().length() > 0) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    private String newId() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }
}
