// Read-aloud text of the page (packageName, ttsAction and ttsRect are declared before this
// script): paragraphs joined by "_|_".
(function () {
    var body = document.body ? document.body.innerText : '';
    var parts = body.split('\n').filter(function (line) { return line.trim().length > 0; });
    return JSON.stringify({content: parts.join('_|_'), title: document.title, url: location.href});
})();
