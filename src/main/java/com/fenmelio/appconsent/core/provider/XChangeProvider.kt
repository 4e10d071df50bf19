package com.fenmelio.appconsent.core.provider

/**
 * The data-sharing (xchange) settings. Nothing in the library reads one yet: the injector hands out
 * this one instance.
 */
class XChangeProvider
