package com.lorriren.rob;

/** The author's web site, shown as tiempo_wv shows its page. */
public class autor_wv extends tiempo_wv {
}
