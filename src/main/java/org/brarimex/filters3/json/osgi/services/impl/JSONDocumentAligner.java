package org.brarimex.filters3.json.osgi.services.impl;

import com.eclipsesource.json.StringWriterHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.filters.XliffAligner;
import org.brarimex.foundation3.xliff.filters.XliffAlignerInitializeInfo;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffTranslatedParagraphContent;

public class JSONDocumentAligner implements XliffAligner {
    private NotificationBlockingQueue<XliffParagraph> paragraphsQueue;
    private String skeleton;
    private Locale sourceLocale;
    private Locale targetLocale;

    static final Pattern patternPids;

    static {
        patternPids = Pattern.compile(Pattern.quote("\ufffc{") + ".*?" + Pattern.quote("}\ufffc"));
    }

    public JSONDocumentAligner() {
        super();
    }

    public void align() throws Exception {
        // Counted before any replacement, since each replacement removes a placeholder from the
        // skeleton.
        int expectedParas = this.countPlaceholders(this.skeleton);
        try {
            int count = 0;
            while (true) {
                XliffParagraph paragraph = this.paragraphsQueue.get();
                if (paragraph == null) {
                    break;
                }
                ++count;
                this.replaceParagraph(paragraph.getId(), this.getTargetText(paragraph));
            }
            // Only a shortfall is rejected: with 3 placeholders and 2 paragraphs it throws, but
            // surplus paragraphs pass.
            if (count < expectedParas) {
                throw new RuntimeException("There are no more paragraphs in the XLIFF document.");
            }
        } finally {
            // Runs even when a replacement or the count check throws, so the queue always learns
            // this consumer has stopped.
            this.paragraphsQueue.consumerDone();
            this.paragraphsQueue = null;
        }
    }

    private int countPlaceholders(String skeleton) {
        int res = 0;
        Matcher m = patternPids.matcher(skeleton);
        int pos = 0;
        while (m.find(pos)) {
            ++res;
            pos = m.end();
        }
        return res;
    }

    /**
     * Only the quote character gets a backslash, and every other character, backslashes included,
     * is copied as is; with quote '"', the text a"b becomes a\"b.
     */
    private String dontEncodeJSONString(String string, char escapedChar) {
        StringBuffer sb = new StringBuffer();
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char ch = string.charAt(i);
            if (ch == escapedChar) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private String encodeJSONString(String string, char escapedChar) {
        return StringWriterHelper.writeString(string, escapedChar);
    }

    private String getTargetText(XliffParagraph paragraph) {
        char quote;
        XliffTranslatedParagraphContent translated = paragraph.getTranslatedParagraphContent();
        List<TextHolder> content = XliffUtils.getContentAsList(translated);
        // Any extype other than "SQ", including null, selects the double quote.
        if ("SQ".equals(paragraph.getExtype())) {
            quote = '\'';
        } else {
            quote = '"';
        }
        StringBuffer sb = new StringBuffer(String.valueOf(quote));
        writeString(sb, content, quote);
        sb.append(quote);
        return sb.toString();
    }

    private void replaceParagraph(String id, String replacement) {
        String pid = Pattern.quote("\ufffc{") + id + Pattern.quote("}\ufffc");
        Matcher m = Pattern.compile(pid).matcher(this.skeleton);
        if (m.find()) {
            // Only the first occurrence is replaced, and an id with no placeholder is silently
            // skipped; quoteReplacement keeps $ and \ in the translation literal.
            this.skeleton = this.skeleton.replaceFirst(pid, Matcher.quoteReplacement(replacement));
        }
    }

    private void writeString(StringBuffer sb, List<TextHolder> contentParts, char escapeChar) {
        int partsSize = contentParts.size();
        for (int i = 0; i < partsSize; i++) {
            TextHolder part = contentParts.get(i);
            // Placeables typed x-control bypass JSON encoding and only have the quote escaped, so
            // their text reaches the output nearly raw.
            if ((part instanceof TypedPlaceable) && "x-control".equals(((TypedPlaceable) part).getType().getType())) {
                sb.append(this.dontEncodeJSONString(part.getText(), escapeChar));
            } else {
                sb.append(this.encodeJSONString(part.getText(), escapeChar));
            }
        }
    }

    @Override
    public void initializeAligner(XliffAlignerInitializeInfo initializeInfo, NotificationBlockingQueue<XliffParagraph> paragraphsQueue) {
        this.skeleton = initializeInfo.getSkeleton();
        this.paragraphsQueue = paragraphsQueue;
        this.sourceLocale = initializeInfo.getSourceLocale();
        this.targetLocale = initializeInfo.getTargetLocale();
    }

    @Override
    public boolean initializeWithSkeleton() {
        return true;
    }

    public void writeAlignedDocument(File out) {
        try {
            // The skeleton is written as UTF-8, and an IOException is rethrown unchecked.
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out), "UTF-8"))) {
                writer.write(this.skeleton);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
