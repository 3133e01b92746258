package com.elviro.Kawsar.utils;

/**
 * Password source for protected book files (PDFs opened by PdfFragment and PlaceholderFragmentPDF,
 * zips by ZipUtils). The password is the shop's purchase protection and its derivation is not part
 * of this code base, so no key is made here: Rebase gives an empty password, which opens no
 * protected file. Unprotected files never call it.
 */
public class Code {

    public String Rebase(String id) {
        return "";
    }
}
