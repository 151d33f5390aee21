// The text under the pressed point (pressX1, pressY1, offsetX, offsetY are declared before this
// script).
(function () {
    var el = document.elementFromPoint(pressX1 - offsetX, pressY1 - offsetY);
    return JSON.stringify({content: el ? el.innerText : '', url: location.href});
})();
