/*
 * The script every page loads. The app calls these functions through javascript: URLs
 * (FMNWebView, WebViewFragment, SearchBarFragment).
 */

/* Swaps the page's stylesheet; file is relative to the language folder ("css/large.css"). */
function changeCss(file) {
    var link = document.getElementById('pagecss');
    link.href = link.href.replace(/css\/[^\/]*$/, '') + file;
}

function scrollToIdElement(id) {
    var element = document.getElementById(id);
    if (element) {
        element.scrollIntoView();
    }
}

/* The text of the element with that id, for JavascriptInterface.returnElementTitle. */
function getElementById(id) {
    var element = document.getElementById(id);
    return element ? element.textContent.trim() : '';
}

/* In-page search: every occurrence is wrapped in a highlight, the current one marked. */
var searchHits = [];
var searchCurrent = -1;

function uiWebview_HighlightAllOccurencesOfString(text) {
    uiWebview_RemoveAllHighlights();
    var needle = text.toLowerCase();
    if (needle.length === 0) {
        return 0;
    }
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) {
        nodes.push(walker.currentNode);
    }
    nodes.forEach(function (node) {
        var value = node.nodeValue;
        var lower = value.toLowerCase();
        var at = lower.indexOf(needle);
        if (at < 0 || node.parentNode.nodeName === 'SCRIPT') {
            return;
        }
        var fragment = document.createDocumentFragment();
        var from = 0;
        while (at >= 0) {
            fragment.appendChild(document.createTextNode(value.substring(from, at)));
            var mark = document.createElement('span');
            mark.className = 'uiWebviewHighlight';
            mark.style.backgroundColor = 'yellow';
            mark.textContent = value.substring(at, at + needle.length);
            fragment.appendChild(mark);
            searchHits.push(mark);
            from = at + needle.length;
            at = lower.indexOf(needle, from);
        }
        fragment.appendChild(document.createTextNode(value.substring(from)));
        node.parentNode.replaceChild(fragment, node);
    });
    if (searchHits.length > 0) {
        selectSearchHit(0);
    }
    return searchHits.length;
}

function selectSearchHit(index) {
    if (searchCurrent >= 0) {
        searchHits[searchCurrent].style.backgroundColor = 'yellow';
    }
    searchCurrent = (index + searchHits.length) % searchHits.length;
    searchHits[searchCurrent].style.backgroundColor = 'orange';
    searchHits[searchCurrent].scrollIntoView();
}

function goNext() {
    if (searchHits.length > 0) {
        selectSearchHit(searchCurrent + 1);
    }
}

function goPrev() {
    if (searchHits.length > 0) {
        selectSearchHit(searchCurrent - 1);
    }
}

function uiWebview_RemoveAllHighlights() {
    searchHits.forEach(function (mark) {
        var parent = mark.parentNode;
        parent.replaceChild(document.createTextNode(mark.textContent), mark);
        parent.normalize();
    });
    searchHits = [];
    searchCurrent = -1;
}

/* Check boxes keep their state in localStorage; a page opened with ?reset_checklist clears it. */
document.addEventListener('DOMContentLoaded', function () {
    var store = null;
    try {
        store = window.localStorage;
    } catch (e) {
    }
    if (!store) {
        return;
    }
    var boxes = document.querySelectorAll('input[type=checkbox]');
    Array.prototype.forEach.call(boxes, function (box, i) {
        var key = 'checklist:' + location.pathname + ':' + i;
        if (location.search === '?reset_checklist') {
            store.removeItem(key);
        }
        box.checked = store.getItem(key) === '1';
        box.addEventListener('change', function () {
            store.setItem(key, box.checked ? '1' : '0');
        });
    });
});
