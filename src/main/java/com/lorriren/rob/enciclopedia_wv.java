package com.lorriren.rob;

/** The encyclopedia page of the current locality, shown as tiempo_wv shows its page. */
public class enciclopedia_wv extends tiempo_wv {
}
