// The focused input field of the page: its text and hint.
(function () {
    var el = document.activeElement;
    return JSON.stringify({content: el && el.value ? el.value : '', hint: el && el.placeholder ? el.placeholder : '',
        url: location.href});
})();
