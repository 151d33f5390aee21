// The text of the leaf elements inside the rectangle between the two pressed points.
(function () {
    var left = Math.min(pressX1, pressX2) - offsetX, right = Math.max(pressX1, pressX2) - offsetX;
    var top = Math.min(pressY1, pressY2) - offsetY, bottom = Math.max(pressY1, pressY2) - offsetY;
    var texts = [];
    var all = document.body ? document.body.getElementsByTagName('*') : [];
    for (var i = 0; i < all.length; i++) {
        var el = all[i], r = el.getBoundingClientRect();
        if (el.children.length === 0 && el.innerText && r.left < right && r.right > left && r.top < bottom && r.bottom > top) {
            texts.push(el.innerText);
        }
    }
    return JSON.stringify({content: texts.join('\n'), url: location.href});
})();
