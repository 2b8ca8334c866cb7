package com.branevio.earn.helper;

/**
 * Constructed by Refs before it builds the referral link; it holds nothing.
 */
public class Dlink {
}
