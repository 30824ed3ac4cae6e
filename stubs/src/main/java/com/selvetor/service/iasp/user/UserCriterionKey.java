/*
 * Stand-in for the IASP client SDK, which cannot be had: the keys a user can be searched by.
 */
package com.selvetor.service.iasp.user;

public enum UserCriterionKey {
    userId
}
