package eu.lanvezo.droid;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Nomi dei file nella cache su disco del caricatore di immagini: l'md5 dell'url completo,
 * compreso "?md5=...", così un avatar cambiato finisce in un nuovo file e NotificationHelper
 * ritrova lo stesso file a partire dallo stesso url.
 */
public class AppFileNameGenerator extends Md5FileNameGenerator {
}
