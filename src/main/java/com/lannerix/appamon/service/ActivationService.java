/*
 * Declares an empty Spring service bean with no fields or methods.
 */
package com.lannerix.appamon.service;

import org.springframework.stereotype.Service;

@Service
public class ActivationService {
}
