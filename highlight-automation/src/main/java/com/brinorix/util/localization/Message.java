/*
 * Holds one message id and its formats keyed by language, as collected by the parser's
 * command-line tool.
 */
package com.brinorix.util.localization;

import java.util.HashMap;
import java.util.Map;

class Message
    {
        String messageId;
        Map<String, String> messageLanguageFormat;

        Message(String messageId){
            this.messageId = messageId;
            this.messageLanguageFormat = new HashMap<String, String>();
        }

        public void addMessageFormat(String lang, String format){
            // A second format for the same language replaces the first.
            this.messageLanguageFormat.put(lang, format);
        }

        public Map<String, String> getMessageFormat(){
            // Returns the live map, not a copy.
            return  this.messageLanguageFormat;
        }
    }
