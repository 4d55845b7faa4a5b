/*
 * Declares no members of its own; all of its behaviour comes from BaseActivity.
 */
package com.welbeza.niemphatngungon;

public class MainActivity extends BaseActivity {}
