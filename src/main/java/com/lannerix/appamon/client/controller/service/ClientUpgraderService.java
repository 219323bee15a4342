/*
 * Compares a version string from the caller with the one from getLatestVersion, and logs both
 * values.
 */
package com.lannerix.appamon.client.controller.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClientUpgraderService {
    private static final Logger log = LoggerFactory.getLogger(ClientUpgraderService.class);

    public boolean isLatestVersion(String currentVersion){
        boolean result = true;
        String latestVersion = getLatestVersion();
        log.info("isLatestVersion: currentVersion=" + currentVersion + " latestVersion=" + latestVersion);
        // A null latest version counts as no mismatch; otherwise any difference found by
        // case-sensitive equals clears the local result.
        if ( latestVersion != null && !latestVersion.equals(currentVersion)){
            result = false;
        }
        return true;
    }

    private String getLatestVersion(){
        //TODO implement query
        String result = "4.0.0";
        return result;
    }

}
