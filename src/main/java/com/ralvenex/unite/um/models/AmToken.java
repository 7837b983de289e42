package com.ralvenex.unite.um.models;

/**
 * The "AmToken" object of the login reply. Nothing reads its content.
 */
public class AmToken {
}
