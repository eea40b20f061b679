/*
 * Holds the HTML prefix and suffix used to wrap a body fragment as HTML_FRONT + content +
 * HTML_BACK. The result shows grey 14px text in an asset font.
 */
package com.dalredex.patient.ui.helper

class HtmlCssContentUtil {
    companion object {
        /**
         * Lists drop their default markers. Each item is indented 34px and gets a 24px asset image
         * placed through :before.
         */
        const val HTML_FRONT = "<html><head><style type=\"text/css\">@font-face {" +
                "font-family: MyFont; src: url(\"file:///android_asset/fonts/gotham_book.otf\")" +
                "}" +
                "body {font-family: MyFont; color: #757575; font-size: 14px; text-align:left; margin-left: -1px; margin-right: 1px; margin-top: 5px;}" +
                "ul, li , ol { margin: 0; padding: 0;} ul li, ol li{ position: relative;  margin-bottom: 8px; list-style: none; padding-left: 34px;}  ul li:before, ol li:before{background: url(file:///android_asset/ic_list.png); background-size: 20px; background-repeat: no-repeat; content: \"\";position: absolute; height: 24px; width: 24px; left: 0px; top: -2px; }" +
                "</style></head><body>"

        const val HTML_BACK = "</body></html>"
    }
}
