/*
 * Stand-in for the IASP client SDK, which cannot be had: a session at the IASP server.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.group.GroupId;
import com.selvetor.service.iasp.user.UserId;

public class Session {

    private final SessionId id;
    private final UserId userId;
    private final GroupId groupId;
    private final ValidityPeriod validityPeriod;
    private final AuthenticationOccurrence[] authenticationOccurrences;
    private final boolean direct;

    public Session(SessionId id, UserId userId, GroupId groupId, ValidityPeriod validityPeriod,
            AuthenticationOccurrence[] authenticationOccurrences, boolean direct) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.validityPeriod = validityPeriod;
        this.authenticationOccurrences = authenticationOccurrences;
        this.direct = direct;
    }

    public SessionId getId() {
        return id;
    }

    public UserId getUserId() {
        return userId;
    }

    public GroupId getGroupId() {
        return groupId;
    }

    public ValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public AuthenticationOccurrence[] getAuthenticationOccurrences() {
        return authenticationOccurrences;
    }

    public boolean isDirect() {
        return direct;
    }
}
