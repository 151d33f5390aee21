// Whole page: its text and address. The text is cut into paragraphs joined by "_|_".
(function () {
    var body = document.body ? document.body.innerText : '';
    var parts = body.split('\n').filter(function (line) { return line.trim().length > 0; });
    return JSON.stringify({content: parts.join('_|_'), url: location.href, title: document.title});
})();
